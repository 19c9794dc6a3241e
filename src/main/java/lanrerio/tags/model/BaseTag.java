/*
 * Abstract base for requests with an enabled flag and an action Runnable; subclasses supply getId.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public abstract class BaseTag implements CommandRequest  {
  public boolean enabled;
  public Runnable onAction;
}
