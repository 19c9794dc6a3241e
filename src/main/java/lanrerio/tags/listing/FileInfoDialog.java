/*
 * A modal dialog that lists read-only properties of one tagged item, either a link or a file. Call
 * setInfo before open, because open builds every row from the item, source info, path, folder and
 * date format stored there. open creates the shell and fills it with a two-column grid of label
 * and value rows above an OK bar. It then sizes the shell, centers it on the parent and runs its
 * own event loop until the shell is disposed. File rows can add a status line when the source has
 * no path or no size.
 */
package lanrerio.tags.listing;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import lanrerio.tags.DateFormats;
import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.LinkItem;
import lanrerio.tags.PathDateFilter;
import lanrerio.tags.TagFlags;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.dialogs.widgets.ButtonBars;
import lanrerio.tags.dialogs.widgets.ButtonRow;
import lanrerio.util.SizeFormat;
import lanrerio.util.Utils;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridDataBuilder;
import lanrerio.widgets.GridLayoutBuilder;
import lanrerio.widgets.SwtUtils;

public class FileInfoDialog extends Dialog {
  private Item fileInfo;
  private PathDateFilter sourceInfo;
  private String path;
  private String folder;
  private SimpleDateFormat dateFormat;
  /**
   * Despite the name, this is an upper bound: open takes the smaller of this and 80% of the
   * parent's width.
   */
  private int minWidth = DpiScaler.toPixels(150.0D);

  public FileInfoDialog(Shell parent) {
    super(parent);
  }

  /**
   * Must run before open, since open reads every field set here; a null item makes
   * createInfoSection fail.
   */
  public void setInfo(
      Item file, PathDateFilter sourceInfo, String path, String folder, String dateFormat) {
    fileInfo = file;
    this.sourceInfo = sourceInfo;
    this.path = path;
    this.folder = folder;
    this.dateFormat = DateFormats.createFormat(dateFormat);
    // Forces the formatter to the JVM's default zone, so all dates shown are local times.
    this.dateFormat.setTimeZone(TimeZone.getDefault());
  }

  /**
   * Blocks the caller until the dialog closes: the loop below dispatches events and sleeps when
   * idle until the OK button disposes the shell.
   */
  public void open() {
    Shell parent = getParent();
    Shell shell =
        new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    ControlStyler.applyStyle(shell);
    shell.setText(UiStrings.itemPropertiesTitle);
    buildLayout(shell, () -> shell.close());
    shell.setLayout(new FillLayout());
    // Example: with a parent 160 px wide, 0.8 × 160 = 128, so the dialog is 128 px wide whenever
    // minWidth is larger than that.
    int width = Math.min(minWidth, (int) (0.8D * parent.getSize().x));
    // The height is computed for the chosen width, so wrapped content gets its full height.
    shell.setSize(shell.computeSize(width, SWT.DEFAULT));
    shell.setLocation(SwtUtils.getCenteredLocation(parent, shell));
    shell.open();
    Display display = parent.getDisplay();
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }

  /**
   * Stacks the info grid above the OK bar in one column, and both stretch to the full width;
   * onClose is passed on to the OK button.
   */
  private void buildLayout(Composite outer, Runnable onClose) {
    Composite content = new Composite(outer, SWT.NONE);
    ControlStyler.applyStyle(content);
    Control infoPanel = createInfoSection(content);
    Composite buttons = createButtonBar(content, onClose);
    GridLayout layout =
        GridLayoutBuilder.create()
            .setNumColumns(1)
            .setMarginWidth(DpiScaler.toPixels(2.0D))
            .setMarginHeight(DpiScaler.toPixels(2.0D))
            .setVerticalSpacing(DpiScaler.toPixels(2.0D))
            .build();
    content.setLayout(layout);
    infoPanel.setLayoutData(
        GridDataBuilder.create()
            .setGrabExcessHorizontalSpace(true)
            .setHorizontalAlignment(GridData.FILL)
            .build());
    buttons.setLayoutData(
        GridDataBuilder.create()
            .setGrabExcessHorizontalSpace(true)
            .setHorizontalAlignment(GridData.FILL)
            .build());
  }

  /**
   * The grid has two columns, so it lines up only because each row adds exactly one label and then
   * exactly one value text. An item that is neither a link nor a file throws
   * IllegalArgumentException.
   */
  private Control createInfoSection(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    ControlStyler.applyStyle(composite);
    if (fileInfo.isLink()) {
      fillLinkRows(composite, fileInfo.asLink());
    } else if (fileInfo.isFile()) {
      fillItemRows(composite, fileInfo.asFile());
    } else {
      throw new IllegalArgumentException();
    }
    GridLayout layout =
        GridLayoutBuilder.create()
            .setNumColumns(2)
            .setMarginWidth(0)
            .setMarginHeight(0)
            .setHorizontalSpacing(DpiScaler.toPixels(2.0D))
            .setVerticalSpacing(DpiScaler.toPixels(2.0D))
            .build();
    composite.setLayout(layout);
    return composite;
  }

  /**
   * Shows title, URL and date added. The date is passed as a Long, which the formatter reads as
   * milliseconds since the epoch. The id row appears only in dev mode.
   */
  private void fillLinkRows(Composite composite, LinkItem link) {
    addLabel(composite, UiStrings.titleLabel);
    addValueText(composite, link.title);
    addLabel(composite, UiStrings.urlLabel);
    addValueText(composite, link.url);
    addLabel(composite, UiStrings.dateAddedLabel);
    addValueText(composite, dateFormat.format(Long.valueOf(link.date)));
    if (TagFlags.getDevMode()) {
      addLabel(composite, UiStrings.itemIdLabel);
      addValueText(composite, String.valueOf(link.driveId));
    }
  }

  private Label addLabel(Composite composite, String text) {
    Label label = new Label(composite, SWT.NONE);
    ControlStyler.applyStyle(label);
    label.setText(text);
    return label;
  }

  /**
   * Values go in bordered, read-only, single-line Text controls rather than labels, so they can be
   * selected and copied. The selection is cleared after setting the text, and each field fills the
   * second column.
   */
  private Text addValueText(Composite composite, String value) {
    int style = SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE;
    Text text = new Text(composite, style);
    ControlStyler.applyStyle(text);
    text.setText(value);
    text.clearSelection();
    text.setLayoutData(
        GridDataBuilder.create()
            .setGrabExcessHorizontalSpace(true)
            .setHorizontalAlignment(GridData.FILL)
            .build());
    return text;
  }

  /**
   * Rows appear in this order: name, URL, comment, status, path, date added, file creation date,
   * media date, size and id. URL and comment are skipped only when they equal the empty string.
   */
  private void fillItemRows(Composite composite, FileItem fileItem) {
    addLabel(composite, UiStrings.itemNameLabel);
    addValueText(composite, fileItem.name);
    if (!"".equals(fileItem.url)) {
      addLabel(composite, UiStrings.itemUrlLabel);
      addValueText(composite, fileItem.url);
    }
    if (!"".equals(fileItem.comment)) {
      addLabel(composite, UiStrings.commentLabel);
      addValueText(composite, fileItem.comment);
    }
    // Status cases: a null path means the source is disconnected, and the message quotes the
    // folder when one is known. A path with a null size means the file does not exist. When both
    // are present, no status row is added.
    if (sourceInfo.path == null || sourceInfo.size == null) {
      addLabel(composite, UiStrings.statusLabel);
      if (sourceInfo.path == null) {
        if (folder != null) {
          addValueText(
              composite,
              Utils.formatQuoted(UiStrings.fileDisconnectedFormat, folder));
        } else {
          addValueText(composite, UiStrings.fileDisconnectedLabel);
        }
      } else {
        addValueText(composite, UiStrings.fileNotExistLabel);
      }
    }
    addLabel(composite, UiStrings.pathLabel);
    addValueText(composite, path);
    addLabel(composite, UiStrings.dateAddedLabel);
    addValueText(composite, dateFormat.format(Long.valueOf(fileItem.date)));
    // A value of -1 marks an unknown creation date, and the row is left out.
    if (fileItem.dateCreated != -1) {
      addLabel(composite, UiStrings.fileDateCreatedLabel);
      addValueText(composite, dateFormat.format(Long.valueOf(fileItem.dateCreated)));
    }
    // This media date is read by the source information, separate from the stored file dates
    // above.
    if (sourceInfo.metadataDate != null) {
      addLabel(composite, UiStrings.mediaDateCreatedLabel);
      addValueText(composite, dateFormat.format(sourceInfo.metadataDate));
    }
    if (sourceInfo.size != null) {
      addLabel(composite, UiStrings.sizeLabel);
      addValueText(composite, SizeFormat.formatBytes(sourceInfo.size.longValue()));
    }
    if (TagFlags.getDevMode()) {
      addLabel(composite, UiStrings.itemIdLabel);
      addValueText(composite, String.valueOf(fileItem.driveId));
    }
  }

  /**
   * Static, so other dialogs can reuse it. It adds a single OK button that runs onClose and makes
   * it the shell's default button, so Enter triggers it. It returns the row composite so the
   * caller can set its layout data.
   */
  public static Composite createButtonBar(Composite composite, Runnable onClose) {
    ButtonRow row =
        ButtonBars.createLabelledButtons(composite, List.of(UiStrings.okButton));
    Button okButton = row.buttons.get(0);
    okButton.addListener(SWT.Selection, event -> onClose.run());
    composite.getShell().setDefaultButton(okButton);
    return row.composite;
  }
}
