/*
 * Request pairing a ShowMode with a label, a dontShowAgain flag and an onChange Runnable.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class ModeTag implements CommandRequest {
  public static final String className = ModeTag.class.getSimpleName();
  public boolean dontShowAgain;
  public ShowMode mode;
  public String label;
  public Runnable onChange;

  @Override
  public String getId() {
    return className;
  }
}
