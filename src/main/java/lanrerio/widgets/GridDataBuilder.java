/*
 * Fluent builder that snapshots a GridData's fields and lets chained setters override them. Each
 * build copies the result into a new GridData, so one builder can produce several independent
 * layout data objects. Defaults come from a fresh GridData unless the caller passes a template.
 */
package lanrerio.widgets;

import org.eclipse.swt.layout.GridData;

public class GridDataBuilder {
	
	/**
	 * These mirror the GridData fields that build copies; any other GridData field keeps its own
	 * default in the built object.
	 */
	private int verticalAlignment;
	private int horizontalAlignment;
	private int widthHint;
	private int heightHint;
	private int horizontalIndent;
	private int verticalIndent;
	private int horizontalSpan;
	private int verticalSpan;
	private boolean grabExcessHorizontalSpace;
	private boolean grabExcessVerticalSpace;
	private int minimumWidth;
	private int minimumHeight;
	
	
	public static GridDataBuilder create() {
		return new GridDataBuilder();
	}
	
	
	public GridDataBuilder() {
		this(new GridData());
	}


	/**
	 * Copies all twelve mirrored fields from the template and never changes or keeps the template.
	 * verticalIndent, verticalSpan and minimumHeight have no setter, so a template is the only way
	 * to give them non-default values.
	 */
	public GridDataBuilder(GridData defaultLayout) {
		verticalAlignment = defaultLayout.verticalAlignment;
		horizontalAlignment = defaultLayout.horizontalAlignment;
		widthHint = defaultLayout.widthHint;
		heightHint = defaultLayout.heightHint;
		horizontalIndent = defaultLayout.horizontalIndent;
		verticalIndent = defaultLayout.verticalIndent;
		horizontalSpan = defaultLayout.horizontalSpan;
		verticalSpan = defaultLayout.verticalSpan;
		grabExcessHorizontalSpace = defaultLayout.grabExcessHorizontalSpace;
		grabExcessVerticalSpace = defaultLayout.grabExcessVerticalSpace;
		minimumWidth = defaultLayout.minimumWidth;
		minimumHeight = defaultLayout.minimumHeight;
	}

	
	/**
	 * Each setter stores its value unchecked and returns this for chaining; alignments are taken
	 * as SWT constants such as SWT.FILL.
	 */
	public GridDataBuilder setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
		return this;
	}

	
	public GridDataBuilder setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
		return this;
	}

	
	public GridDataBuilder setWidthHint(int widthHint) {
		this.widthHint = widthHint;
		return this;
	}

	
	public GridDataBuilder setHeightHint(int heightHint) {
		this.heightHint = heightHint;
		return this;
	}
	
	
	public GridDataBuilder setHorizontalSpan(int horizontalSpan) {
		this.horizontalSpan = horizontalSpan;
		return this;
	}

	
	public GridDataBuilder setHorizontalIndent(int horizontalIndent) {
		this.horizontalIndent = horizontalIndent;
		return this;
	}

	
	public GridDataBuilder setGrabExcessHorizontalSpace(
	                                       boolean grabExcessHorizontalSpace) {
		this.grabExcessHorizontalSpace = grabExcessHorizontalSpace;
		return this;
	}

	
	public GridDataBuilder setGrabExcessVerticalSpace(
	                                         boolean grabExcessVerticalSpace) {
		this.grabExcessVerticalSpace = grabExcessVerticalSpace;
		return this;
	}


	public GridDataBuilder setMinimumWidth(int minimumWidth) {
		this.minimumWidth = minimumWidth;
		return this;
	}
	
	
	/**
	 * Returns a new GridData on every call because SWT does not allow one GridData to be shared by
	 * several controls.
	 */
	public GridData build() {
		GridData gridData = new GridData();
		gridData.verticalAlignment = verticalAlignment;
		gridData.horizontalAlignment = horizontalAlignment;
		gridData.widthHint = widthHint;
		gridData.heightHint = heightHint;
		gridData.horizontalIndent = horizontalIndent;
		gridData.verticalIndent = verticalIndent;
		gridData.horizontalSpan = horizontalSpan;
		gridData.verticalSpan = verticalSpan;
		gridData.grabExcessHorizontalSpace = 
			grabExcessHorizontalSpace;
		gridData.grabExcessVerticalSpace = grabExcessVerticalSpace;
		gridData.minimumWidth = minimumWidth;
		gridData.minimumHeight = minimumHeight;
		return gridData;
	}


}
