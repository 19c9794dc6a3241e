package lanrerio.tags.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Renders a single tag label with rounded background.<br/>
 * Auto-size - width and height are defined by text metrics.
 */
public class TagLabelComposite extends Composite {
	private TagLabel label;

	public TagLabelComposite(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		label = new TagLabel(this);
	}

	public void setText(String text) {
		label.setText(text);
	}

	@Override
	public void setFont(Font font) {
		// The font goes only to the label and clears its cached size.
		label.setFont(font);
	}

	@Override
	public void setBackground(Color color) {
		// Sets the label fill rather than the composite's own background. null returns the label
		// to theme colors.
		label.setFillColor(color);
	}

	@Override
	public Point computeSize(int widthHint, int heightHint, boolean changed) {
		// The label computes its size from text metrics only and ignores the hints.
		return label.getPreferredSize(widthHint, heightHint);
	}
}
