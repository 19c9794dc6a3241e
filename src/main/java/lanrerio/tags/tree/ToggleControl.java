/*
 * Base for painted buttons that track pressed, hovered and checked state from mouse events and
 * redraw on each change. A left-button release after a press on the control fires SWT.Selection;
 * in TOGGLE style it first flips checked and sends the new state as data. While the control is
 * disabled, all four mouse handlers return early. Subclasses read the protected flags when
 * painting.
 */
package lanrerio.tags.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

import lanrerio.widgets.CompositeComponent;
import lanrerio.widgets.MouseEvent;
import lanrerio.widgets.UiComponent;

/**
 * Graphic button with 2 modes:
 * <ul>
 * <li>SWT.TOGGLE - each press flips the checked state.
 * <li>SWT.PUSH - a press only fires the selection event.
 * </ul>
 */
abstract class ToggleControl extends UiComponent {
	protected boolean pressed = false;
	protected boolean checked = false;
	protected boolean hovered = false;
	/**
	 * True for SWT.TOGGLE, false for SWT.PUSH.
	 */
	protected boolean radioStyle;

	public ToggleControl(CompositeComponent parent, int style) {
		super(parent);
		init(style);
	}

	public ToggleControl(Control parent, int style) {
		super(parent);
		init(style);
	}

	private void init(int style) {
		if (style == SWT.PUSH)
			this.radioStyle = false;
		else if (style == SWT.TOGGLE)
			this.radioStyle = true;
		else
			throw new IllegalArgumentException("Wrong style = " + style);

		addHandler(SWT.MouseDown, event -> {
			if (!isEnabled())
				return;
			if (event.button == 1) {
				pressed = true;
				redrawAll();
			}
		});
		addHandler(SWT.MouseUp, event -> {
			if (!isEnabled())
				return;
			// Requires a press that began here; MouseExit clears pressed, so dragging off the
			// control before release cancels the selection.
			if (event.button == 1 && pressed) {
				pressed = false;
				if (radioStyle)
					checked = !checked;
				redrawAll();
				MouseEvent reply = new MouseEvent();
				reply.type = SWT.Selection;
				// Push-style selections carry no data.
				if (radioStyle)
					reply.data = checked;
				fireEvent(reply);
			}
		});
		addHandler(SWT.MouseEnter, event -> {
			if (!isEnabled())
				return;
			hovered = true;
			redrawAll();
		});
		addHandler(SWT.MouseExit, event -> {
			if (!isEnabled())
				return;
			hovered = false;
			pressed = false;
			redrawAll();
		});
	}

	public void setChecked(boolean checked) {
		// Setting state in code redraws but fires no Selection event.
		this.checked = checked;
		redrawAll();
	}

	public boolean isChecked() {
		return checked;
	}
}
