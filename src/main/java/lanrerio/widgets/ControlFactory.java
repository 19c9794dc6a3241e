/*
 * Single-method factory that creates a control inside a given parent.
 */
package lanrerio.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ControlFactory {

	public Control create(Composite parent);
	
}
