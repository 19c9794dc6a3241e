/*
 * Named request with callbacks: showMessage and onConfirm default to no-op lambdas, so calling
 * them unset does nothing, while onDismiss starts null.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;
import lanrerio.util.Callback;

public class CallbackTag implements CommandRequest {
  public static final String className = CallbackTag.class.getSimpleName();
  public String name;
  public Callback<String> showMessage = ignore -> {};
  public Runnable onConfirm = () -> {};
  public Runnable onDismiss = null;

  @Override
  public String getId() {
    return className;
  }
}
