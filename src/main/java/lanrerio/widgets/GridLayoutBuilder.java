/*
 * Fluent builder for GridLayout that starts from GridLayout's defaults for columns, margins and
 * spacing. Chained setters replace those values, and each build writes them into a new GridLayout.
 */
package lanrerio.widgets;

import org.eclipse.swt.layout.GridLayout;

public class GridLayoutBuilder {
	
	private int numColumns;
	private int marginWidth;
	private int marginHeight;
	private int horizontalSpacing;
	private int verticalSpacing;
	
	
	public static GridLayoutBuilder create() {
		return new GridLayoutBuilder();
	}
	
	
	public GridLayoutBuilder() {
		GridLayout defaultLayout = new GridLayout();
		numColumns = defaultLayout.numColumns;
		marginWidth = defaultLayout.marginWidth;
		marginHeight = defaultLayout.marginHeight;
		horizontalSpacing = defaultLayout.horizontalSpacing;
		verticalSpacing = defaultLayout.verticalSpacing;
	}
	
	
	/**
	 * Setters return this so calls can be chained before build; no value is validated.
	 */
	public GridLayoutBuilder setNumColumns(int columns) {
		this.numColumns = columns;
		return this;
	}
	
	
	public GridLayoutBuilder setMarginWidth(int margin) {
		this.marginWidth = margin;
		return this;
	}
	
	
	public GridLayoutBuilder setMarginHeight(int margin) {
		this.marginHeight = margin;
		return this;
	}
	
	
	public GridLayoutBuilder setHorizontalSpacing(int spacing) {
		this.horizontalSpacing = spacing;
		return this;
	}
	
	
	public GridLayoutBuilder setVerticalSpacing(int spacing) {
		this.verticalSpacing = spacing;
		return this;
	}
	
	
	/**
	 * Fields this builder doesn't track, such as the separate left, right, top and bottom margins,
	 * keep the fresh GridLayout's defaults.
	 */
	public GridLayout build() {
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		layout.horizontalSpacing = horizontalSpacing;
		layout.verticalSpacing = verticalSpacing;
		return layout;
	}


}
