/*
 * Holds one SelectionList row: its text plus the images for normal, hover and disabled painting.
 */
package lanrerio.widgets;

import org.eclipse.swt.graphics.Image;

class ListItem {
	
	Image normalImage;
	Image hoverImage;
	Image disabledImage;
	String text;
	final SelectionList owner;

	
	ListItem(SelectionList owner) {
		this.owner = owner;
	}
	
	
}
