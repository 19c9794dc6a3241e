/*
 * Single-line text field with a clear button beside it. The button is enabled only while the field
 * holds text, and clicking it or releasing Escape empties the field. User edits are re-sent as
 * Modify events from the composite itself, while setText changes the text without sending them.
 * The updating flag, shared between setText and the Modify listener, is what keeps these two paths
 * apart.
 */
package lanrerio.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import lanrerio.paths.AppPaths;
import lanrerio.util.Platform;
import lanrerio.widgets.images.ImageLoader;

public class ClearableText extends Composite {

    private Text textField;
    private ToggleButton clearButton;
    /**
     * True only during setText; it tells the Modify listener not to forward the change.
     */
    private boolean updating = false;

    public ClearableText(Composite parent) {
        super(parent, SWT.NONE);
        ControlStyler.applyStyle(this);

        textField = new Text(this, SWT.BORDER | SWT.SINGLE);
        ControlStyler.applyStyle(textField);

        clearButton = new ToggleButton(this, SWT.PUSH);
        clearButton.setLineWidth(DpiScaler.toRoundedPixels(117, 1.0));
        // The selected outline is kept at least one pixel thicker than the normal one, so the two
        // stay distinct even when both scale to the same size.
        clearButton.setSelectedLineWidth(Math.max(DpiScaler.toRoundedPixels(117, 2.0), clearButton.getLineWidth() + 1));
        var size = DpiScaler.toRoundedPixels(117, 10.0);
        var color = 0x3f93cc;
        // Three variants of one icon at one size: normal, a 1.15 shade for hover, and one tinted
        // with the button's border colour for the disabled state.
        setButtonImages(
                loadIcon("close.png", size, color, null),
                loadIcon("close.png", size, color, 1.15),
                loadIcon("close.png", size, Colors.toInt(getButtonBorderColor()), null));
        // The new field is empty, so this starts the button disabled.
        updateClearButton();

        var margin = Platform.isMac() ? DpiScaler.toRoundedPixels(110, 4.0) :
                                        DpiScaler.toRoundedPixels(117, 3.0);
        setLayout(GridLayouts.newGridLayout(2, 0, 0, margin));
        GridData gd;

        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        textField.setLayoutData(gd);

        textField.addListener(SWT.Modify, e -> {
            // Skipped during setText. Otherwise the button state is refreshed and the same event
            // is re-sent to listeners on this composite.
            if (!updating) {
                updateClearButton();
                notifyListeners(SWT.Modify, e);
            }
        });
        textField.addListener(SWT.KeyUp, e -> {
            // Goes through applyText while updating is false, so clearing by Escape or by the
            // button is reported like a user edit.
            if (e.character == SWT.ESC)
                applyText("");
        });
        clearButton.addListener(SWT.Selection, e -> applyText(""));
    }

    public void setButtonImages(Image image, Image hoverImage, Image disabledImage) {
        clearButton.setImages(image, hoverImage, disabledImage);
    }

    @Override
    public void setToolTipText(String text) {
        textField.setToolTipText(text);
    }

    public void setText(String text) {
        // Text.setText fires Modify synchronously, so the flag must already be set when applyText
        // runs for the listener to see it.
        updating = true;
        applyText(text);
        updating = false;
    }

    private void applyText(String text) {
        // Equal text is ignored, so no Modify event fires. The button is refreshed here as well
        // because during setText the listener skips that step.
        if (!textField.getText().equals(text)) {
            textField.setText(text);
            updateClearButton();
        }
    }

    private void updateClearButton() {
        clearButton.setEnabled(!textField.getText().isEmpty());
    }

    public String getText() {
        return textField.getText();
    }

    public Color getButtonBorderColor() {
        return clearButton.getBorderColor();
    }

    private Image loadIcon(String name, int size, Integer color, Double shadeFactor) {
        // Resolves under the same app_icons folder that AppPaths.getAppIconsPath returns.
        return ImageLoader.load(AppPaths.getResourcesPath().resolve("app_icons").resolve(name), size, color, shadeFactor);
    }

}
