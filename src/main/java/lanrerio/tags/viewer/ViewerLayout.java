/*
 * Places the viewer's canvas, toolbar and info bar inside the content composite, reading them
 * straight from the ImageViewer fields, so all three and the shell must exist before the first
 * layout pass. In full screen the canvas fills the composite and the two bars are hidden.
 * Otherwise the canvas sits at the top with a unitSmall margin, the toolbar and then the info bar
 * sit below it separated by unitMedium, and the canvas takes whatever height remains.
 */
package lanrerio.tags.viewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

import lanrerio.tags.ui.Theme;

class ViewerLayout extends Layout {

  final ImageViewer viewer;

  ViewerLayout( ImageViewer imageViewer ) {
    viewer = imageViewer;
  }

  @Override
  protected void layout( Composite composite, boolean flush ) {
    Point compSize = composite.getSize();
    if( viewer.shell.getFullScreen() ) {
      viewer.toolbar.setVisible( false );
      viewer.infoBar.setVisible( false );
      viewer.canvas.setBounds( 0, 0, compSize.x, compSize.y );
    } else {
      viewer.toolbar.setVisible( true );
      viewer.infoBar.setVisible( true );
      int unitSmall = Theme.unitSmall;
      int unitMedium = Theme.unitMedium;
      Point toolbarSize = viewer.toolbar.computeSize( compSize.x, SWT.DEFAULT, flush );
      Point infoSize = viewer.infoBar.computeSize( compSize.x, SWT.DEFAULT, flush );
      int toolbarWidth = compSize.x - unitSmall * 2;
      // Example: a height of 600 with unitSmall 4, unitMedium 8, toolbar 30 and info bar 20 gives
      // 600 - 8 - 30 - 20 - 16 = 526, the toolbar at y 538, the info bar at y 576, ending at 596
      // to leave a 4-pixel bottom margin.
      int canvasHeight = compSize.y - unitSmall * 2 - toolbarSize.y
        - infoSize.y - unitMedium * 2;
      viewer.canvas.setBounds( unitSmall,
                               unitSmall,
                               toolbarWidth,
                               canvasHeight );
      viewer.toolbar.setBounds( unitSmall,
                                unitSmall + canvasHeight + unitMedium,
                                toolbarWidth,
                                toolbarSize.y );
      viewer.infoBar.setBounds( unitSmall,
                                unitSmall + canvasHeight + unitMedium * 2 + toolbarSize.y,
                                toolbarWidth,
                                infoSize.y );
    }
  }

  @Override
  protected Point computeSize( Composite composite,
                               int wHint,
                               int hHint,
                               boolean flush )
  {
    // Returns SWT.DEFAULT for both dimensions instead of measuring the children.
    return new Point( SWT.DEFAULT, SWT.DEFAULT );
  }

}
