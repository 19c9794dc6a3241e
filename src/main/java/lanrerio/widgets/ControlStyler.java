/*
 * Applies an optional shared background color and font to controls. Both values are static, so
 * setBackground affects only controls styled after the call. Each applyStyle overload decides
 * which of the two values its widget type receives.
 */
package lanrerio.widgets;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ControlStyler {
	
	private static Color background = null;
	private static Font font = null;
	
	public static void setBackground(Color background) {
		ControlStyler.background = background;
	}
	
	public static void applyStyle(Shell shell) {
		applyBackground(shell);
		applyFont(shell);
	}
	
	public static void applyStyle(Composite control) {
		applyBackground(control);
		applyFont(control);
	}

	/**
	 * Labels, text fields, buttons and combos get the font only and keep their own background;
	 * shells, composites and links get both values.
	 */
	public static void applyStyle(Label control) {
		applyFont(control);
	}

	public static void applyStyle(Text control) {
		applyFont(control);
	}

	public static void applyStyle(Button control) {
		applyFont(control);
	}
	
	public static void applyStyle(Combo control) {
		applyFont(control);
	}
	
	public static void applyStyle(Link control) {
		applyBackground(control);
		applyFont(control);
	}
	
	/**
	 * Both apply helpers do nothing while their value is null, which leaves the control's platform
	 * default in place.
	 */
	public static void applyBackground(Control control) {
		if (background != null) {
			control.setBackground(background);
		}
	}

	public static void applyFont(Control control) {
		if (font != null) {
			control.setFont(font);
		}
	}

}
