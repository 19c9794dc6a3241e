/*
 * Copies FillLayout's default margins at construction and writes them into a new FillLayout on
 * each build, so repeated builds never share an instance.
 */
package lanrerio.widgets;

import org.eclipse.swt.layout.FillLayout;

public class FillLayoutBuilder {
	
	private int marginWidth;
	private int marginHeight;
	
	
	public static FillLayoutBuilder create() {
		return new FillLayoutBuilder();
	}
	
	
	public FillLayoutBuilder() {
		FillLayout defaultLayout = new FillLayout();
		marginWidth = defaultLayout.marginWidth;
		marginHeight = defaultLayout.marginHeight;
	}
	
	
	public FillLayout build() {
		FillLayout layout = new FillLayout();
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		return layout;
	}

}
