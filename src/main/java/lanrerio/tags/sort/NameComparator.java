/*
 * Orders files by name and links by title, case-insensitively, mixing both types into one
 * sequence, ascending by default.
 */
package lanrerio.tags.sort;

import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.LinkItem;

public class NameComparator
  extends BaseComparator
{
  public NameComparator()
  {
    setAscending(true);
  }

  public int compareByName(Item lhs, Item rhs)
  {
    String lhsName = nameOf(lhs);
    String rhsName = nameOf(rhs);
    return direction * lhsName.compareToIgnoreCase(rhsName);
  }

  private String nameOf(Item item)
  {
    switch (item.type) {
      case FILE:
        FileItem fileItem = item.asFile();
        return fileItem.name;
      case LINK:
        LinkItem linkItem = item.asLink();
        return linkItem.title;
    }

    // Any type other than FILE or LINK ends up here, so sorting a list that contains such an item
    // throws.
    throw new IllegalArgumentException("type = " + item.type);
  }

  @Override
  public int compare(Item lhs, Item rhs)
  {
    return compareByName(lhs, rhs);
  }
}
