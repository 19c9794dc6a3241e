/*
 * Base for item comparators: subclasses multiply their results by direction, which setAscending
 * sets to 1 or -1.
 */
package lanrerio.tags.sort;

import java.util.Comparator;

import lanrerio.tags.Item;

public abstract class BaseComparator implements Comparator<Item> {
  public int direction = 1;

  public void setAscending(boolean ascending) {
    this.direction = ascending ? 1 : -1;
  }
}
