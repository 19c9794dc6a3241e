package lanrerio.tags.viewer;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import lanrerio.util.Utils;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.GridLayouts;
import lanrerio.tags.ui.Theme;

/**
 * Line under the viewer toolbar: item name, the last tag of each of its
 * tag paths, and the details of the shown image.
 */
class InfoBar extends Composite {

  private final Label nameLabel;
  private final Label tagsLabel;
  private final Label detailsLabel;

  InfoBar( Composite parent ) {
    super( parent, SWT.NONE );
    ControlStyler.applyStyle( this );
    nameLabel = new Label( this, SWT.NONE );
    tagsLabel = new Label( this, SWT.NONE );
    detailsLabel = new Label( this, SWT.RIGHT );
    ControlStyler.applyStyle( nameLabel );
    ControlStyler.applyStyle( tagsLabel );
    ControlStyler.applyStyle( detailsLabel );
    tagsLabel.setForeground( Theme.colorSecondary );
    detailsLabel.setForeground( Theme.colorSecondary );
    setLayout( GridLayouts.newGridLayout( 3, 0, 0, Theme.unitMedium * 4 ) );
    tagsLabel.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
  }

  void update( String name, List<String> tags, String details ) {
    nameLabel.setText( escape( name ) );
    tagsLabel.setText( escape( String.join( ", ", tags ) ) );
    detailsLabel.setText( escape( details ) );
    layout();
  }

  // a Label shows '&' as a mnemonic mark unless doubled
  private static String escape( String text ) {
    return Utils.nullToEmpty( text ).replace( "&", "&&" );
  }

}
