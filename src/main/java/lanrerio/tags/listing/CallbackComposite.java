/*
 * Composite that holds one Runnable and runs it when runCallback is called; setCallback must be
 * called first.
 */
package lanrerio.tags.listing;

import org.eclipse.swt.widgets.Composite;

public class CallbackComposite extends Composite {
	private Runnable callback;

	public CallbackComposite(Composite parent, int style) {
		super(parent, style);
	}

	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	public void runCallback() {
		callback.run();
	}
}
