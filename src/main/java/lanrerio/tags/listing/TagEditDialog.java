/*
 * A modal dialog that edits a tag's name and optional color, with a live preview label. Callers
 * set the name and color, call open, which blocks until the dialog closes, then check isConfirmed
 * before reading getName and getColor. The handlers write tagName and color as the user edits, so
 * those fields change even when the dialog is dismissed without confirming. A null color means the
 * default color: checking the Default box sets color to null, and unchecking it takes the picker's
 * current color.
 */
package lanrerio.tags.listing;

import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.Theme;
import lanrerio.tags.dialogs.widgets.TextFormBuilder;
import lanrerio.tags.tree.TagLabelComposite;
import lanrerio.widgets.Colors;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridDataBuilder;
import lanrerio.widgets.GridLayouts;
import lanrerio.widgets.GridLayoutBuilder;
import lanrerio.widgets.HsbColorPicker;
import lanrerio.widgets.SwtUtils;

/**
 * SWT dialog for editing a tag's name and color, with a preview of how the tag will appear.
 */
public class TagEditDialog extends Dialog {
  private String tagName;
  /**
   * Null means the tag uses the default color; the preview then falls back to its normal
   * background.
   */
  private RGB color;
  private Shell dialogShell;
  private Composite colorPreview;
  private TagLabelComposite previewLabel;
  private Text nameField;
  private Button defaultColorCheck;
  private HsbColorPicker colorChooser;
  /**
   * Set only by onClose.
   */
  private boolean confirmed;

  public TagEditDialog(Shell parent) {
    super(parent);
  }

  public void setName(String name) {
    this.tagName = name;
  }

  public String getName() {
    return tagName;
  }

  public void setColor(RGB rgb) {
    this.color = rgb;
  }

  public RGB getColor() {
    return color;
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  /**
   * Fills the controls from tagName and color before adding the listeners, so the setup calls here
   * don't run the handlers. open then packs the shell, centers it on the parent and runs a local
   * event loop until the shell is disposed.
   */
  public void open() {
    Shell parent = getParent();
    dialogShell = createShell(parent);
    previewLabel.setText(tagName);
    nameField.setText(tagName);
    if (color != null) {
      colorChooser.setColor(color);
      previewLabel.setBackground(toSwtColor(color));
    } else {
      defaultColorCheck.setSelection(true);
      colorChooser.setEnabled(false);
      // With no color, the disabled picker gets a random hue in [0, 360), saturation 0.33 and
      // brightness 0.985. color stays null until the user unchecks Default.
      colorChooser.setColor(new RGB(360.0f * (new Random()).nextFloat(), 0.33f, 0.985f));
    }
    addListeners();
    dialogShell.pack();
    dialogShell.setLocation(SwtUtils.getCenteredLocation(parent, dialogShell));
    dialogShell.open();
    Display display = parent.getDisplay();
    while (!dialogShell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }

  /**
   * The form builder receives createContents to build the form body and onClose as its close
   * callback.
   */
  private Shell createShell(Shell parent) {
    Shell dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    ControlStyler.applyStyle(dialog);
    dialog.setText(UiStrings.editTagTitle);
    TextFormBuilder.createWrapped(
        dialog,
        formComposite -> createContents((Composite) formComposite),
        null,
        this::onClose);
    dialog.setLayout(new FillLayout());
    return dialog;
  }

  /**
   * A two-column grid: the preview spans both columns, then come the name label and field, then
   * the color label and the row holding the checkbox and picker. The color label is top-aligned so
   * it sits level with the checkbox rather than the middle of the picker.
   */
  private Composite createContents(Composite parent) {
    Composite content = new Composite(parent, SWT.NONE);
    ControlStyler.applyStyle(content);

    colorPreview = new Composite(content, SWT.NONE);
    colorPreview.setBackground(Theme.colorAccentBase);
    previewLabel = new TagLabelComposite(colorPreview);

    Label nameLabel = new Label(content, SWT.NONE);
    ControlStyler.applyStyle(nameLabel);
    nameLabel.setText(UiStrings.editTagNameLabel);

    nameField = new Text(content, SWT.BORDER | SWT.SINGLE);
    ControlStyler.applyStyle(nameField);

    Label colorLabel = new Label(content, SWT.NONE);
    ControlStyler.applyStyle(colorLabel);
    colorLabel.setText(UiStrings.colorLabel);

    Composite colorRow = createColorRow(content);

    GridLayout formLayout = GridLayouts.newFullGridLayout(2, 0, 0, DpiScaler.toPixels(3.0D), DpiScaler.toPixels(3.0D));
    content.setLayout(formLayout);

    colorPreview.setLayoutData(
        GridDataBuilder.create()
            .setHorizontalSpan(2)
            .setGrabExcessHorizontalSpace(true)
            .setHorizontalAlignment(GridData.FILL)
            .build());
    nameLabel.setLayoutData(GridDataBuilder.create().build());
    nameField.setLayoutData(
        GridDataBuilder.create()
            .setGrabExcessHorizontalSpace(true)
            .setHorizontalAlignment(GridData.FILL)
            .build());
    colorLabel.setLayoutData(GridDataBuilder.create().setVerticalAlignment(SWT.TOP).build());
    colorRow.setLayoutData(
        GridDataBuilder.create()
            .setGrabExcessHorizontalSpace(true)
            .setHorizontalAlignment(GridData.FILL)
            .build());

    GridLayout previewLayout =
        GridLayoutBuilder.create()
            .setNumColumns(1)
            .setMarginWidth(0)
            .setMarginHeight(DpiScaler.toPixels(5.0D))
            .build();
    // Vertical margins around the centered preview label show it on the accent background.
    colorPreview.setLayout(previewLayout);

    previewLabel.setLayoutData(
        GridDataBuilder.create()
            .setGrabExcessHorizontalSpace(true)
            .setHorizontalAlignment(GridData.CENTER)
            .build());

    return content;
  }

  /**
   * Places the Default checkbox above the color picker in one column.
   */
  private Composite createColorRow(Composite composite) {
    Composite row = new Composite(composite, SWT.NONE);
    ControlStyler.applyStyle(row);
    defaultColorCheck = new Button(row, SWT.CHECK);
    ControlStyler.applyStyle(defaultColorCheck);
    defaultColorCheck.setText(UiStrings.defaultLabel);
    colorChooser = new HsbColorPicker(row);
    GridLayout layout =
        GridLayouts.newSingleColumnLayout(0, 0, DpiScaler.toPixels(2.0D));
    row.setLayout(layout);
    return row;
  }

  private void addListeners() {
    nameField.addListener(
        SWT.Modify,
        event -> {
          tagName = nameField.getText();
          previewLabel.setText(tagName);
          // Lays out the preview again so the centered label resizes to the new text.
          colorPreview.layout();
        });

    defaultColorCheck.addListener(
        SWT.Selection,
        event -> {
          if (defaultColorCheck.getSelection()) {
            // setBackground(null) on the preview restores its default background.
            color = null;
            colorChooser.setEnabled(false);
          } else {
            color = colorChooser.getColor();
            colorChooser.setEnabled(true);
          }
          previewLabel.setBackground(toSwtColor(color));
        });

    colorChooser.addListener(
        SWT.Selection,
        event -> {
          color = colorChooser.getColor();
          previewLabel.setBackground(toSwtColor(color));
        });
  }

  private Color toSwtColor(RGB rgb) {
    if (rgb == null) {
      return null;
    }
    return Colors.getColor(rgb);
  }

  /**
   * Any non-null result counts as confirmed, including Boolean.FALSE; only a null result means the
   * dialog was dismissed.
   */
  private void onClose(Boolean result) {
    confirmed = result != null;
    dialogShell.close();
  }
}
