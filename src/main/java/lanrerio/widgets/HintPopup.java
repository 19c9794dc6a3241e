/*
 * Draws a pale yellow hint bubble with an upward arrow above a shell's first child. The bubble
 * holds a message, a checkbox and a Got-it button. show builds the canvas and disables that child;
 * pressing the button disposes the canvas, re-enables the child and passes the checkbox state to
 * the callback. All sizes are pixels at 117 DPI, scaled through DpiScaler.
 */
package lanrerio.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import lanrerio.tags.strings.UiStrings;

public class HintPopup {
	
	private Shell shell;
	private String message;
	private Listener callback;
	private Control anchor;
	private Canvas canvas;
	private int padding;
	private int borderWidth;
	private int innerPadding;
	private int arrowWidth;
	private int arrowHeight;
	private Color borderColor;
	private Color backgroundColor;
	private boolean dontShowAgain = false;

	
	/**
	 * For example, 4 pixels at 117 DPI become 3 pixels on a 96 DPI screen.
	 */
	public HintPopup() {
		padding = DpiScaler.toRoundedPixels(117, 4);
		borderWidth = DpiScaler.toRoundedPixels(117, 4);
		innerPadding = DpiScaler.toRoundedPixels(117, 4);
		arrowWidth = DpiScaler.toRoundedPixels(117, 15);
		arrowHeight = DpiScaler.toRoundedPixels(117, 15);
		borderColor = Colors.gray(200);
		backgroundColor = Colors.rgb(255, 255, 200);
	}


	/**
	 * The shell must already have at least one child, which becomes the anchor. shell is set
	 * before createContent runs because createButtons calls shell.setDefaultButton.
	 */
	public void show(Shell shell, String message, Point location, Listener callback) {
		this.shell = shell;
		this.message = message;
		this.callback = callback;
		anchor = shell.getChildren()[0];

		canvas = new Canvas(shell, SWT.NONE);
		canvas.addListener(SWT.Paint, e -> paint(e.gc));
		
		Control content = createContent(canvas);
		
		GridLayout layout = new GridLayout();
		
		// Content is inset on every side by the padding, the border and the inner padding. The top
		// gets arrowHeight more so the text clears the arrow.
		int margin = padding + borderWidth + innerPadding; 
		layout.marginLeft = margin;
		layout.marginRight = margin;
		layout.marginTop = margin + arrowHeight;
		layout.marginBottom = margin;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		
		canvas.setLayout(layout);
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = SWT.FILL;
		content.setLayoutData(gridData);

		// Raising the canvas above the anchor keeps it painted on top. x is shifted left by the
		// padding, half the border and arrowWidth, which is exactly where arrowPolygon puts the
		// tip, so the tip lands on location.x.
		canvas.moveAbove(anchor);
		canvas.setLayoutData(new Point(location.x - padding - borderWidth / 2 - arrowWidth, location.y));
		shell.layout();
	
		anchor.setEnabled(false);
	}
	
	
	/**
	 * Fills the whole canvas first, then strokes the bubble outline at border width, centred half
	 * a border inside the padding.
	 */
	private void paint(GC gc) {
		gc.setAntialias(SWT.ON);

		Point canvasSize = canvas.getSize();
		gc.setBackground(backgroundColor);
		gc.fillRectangle(0, 0, canvasSize.x, canvasSize.y);
	
		gc.setForeground(borderColor);
		gc.setLineWidth(borderWidth);
		gc.drawPolygon(arrowPolygon(
		        canvasSize, 
		        padding + borderWidth / 2, 
		        Math.round(borderWidth / 1.41f)));
	}


	/**
	 * Six points run clockwise: left foot of the arrow, tip, right foot, top right, bottom right,
	 * bottom left. The tip sits halfBorder below the top: borderWidth 4 gives round(4 / 1.41) = 3.
	 */
	private int[] arrowPolygon(Point size, int offset, int halfBorder) {
		return new int[] { 
				offset, 
				halfBorder + arrowHeight,
				offset + arrowWidth, 
				halfBorder,
				offset + 2 * arrowWidth, 
				halfBorder + arrowHeight,
				size.x - offset,
				halfBorder + arrowHeight,
				size.x - offset,
				size.y - offset, 
				offset, 
				size.y - offset,
		};
	}


	private Control createContent(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		
		content.setBackground(backgroundColor);
		
		Label l = new Label(content, SWT.NONE);
		l.setText(message);
		l.setBackground(backgroundColor);
		
		Composite buttons = createButtons(content);
		
		GridLayout layout = GridLayouts.newSingleColumnLayout(
			0, 
			0, 
			DpiScaler.toRoundedPixels(117, 10));
		
		content.setLayout(layout);
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		buttons.setLayoutData(gridData);
		
		return content;
	}


	private Composite createButtons(Composite parent) {
		Composite buttons = new Composite(parent, SWT.NONE);
		ControlStyler.applyStyle(buttons);
		buttons.setBackground(backgroundColor);
		
		Button dontShowAgainButton = new Button(buttons, SWT.CHECK);
		ControlStyler.applyStyle(dontShowAgainButton);
		dontShowAgainButton.setBackground(backgroundColor);
		dontShowAgainButton.setText("Don`t show again");
		
		Button gotItButton = new Button(buttons, SWT.PUSH);
		ControlStyler.applyStyle(gotItButton);
		gotItButton.setText(UiStrings.gotItButton);
		gotItButton.setFocus();
		// Making Got it the default button lets Enter close the hint.
		shell.setDefaultButton(gotItButton);
		
		GridLayout layout = GridLayouts.newGridLayout(2, 0, 0, 0);
		buttons.setLayout(layout);
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.END;
		gotItButton.setLayoutData(gridData);
		
		// Disposing the canvas also disposes the content and these buttons. The listener then
		// sends the checkbox state as a Boolean in event.data, so callback must be non-null by the
		// time the button is pressed.
		gotItButton.addListener(SWT.Selection, e -> {
			dontShowAgain = dontShowAgainButton.getSelection();
			
			canvas.dispose();
			anchor.setEnabled(true);
			canvas = null;
			
			Event event = new Event();
			event.data = dontShowAgain;
			callback.handleEvent(event);
		});
		return buttons;
	}


	/**
	 * Stays false until Got it is pressed, then holds the checkbox state.
	 */
	public boolean isDontShowAgain() {
		return dontShowAgain;
	}
	
	
}
