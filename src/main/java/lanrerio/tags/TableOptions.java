/*
 * Table-mode view settings; the default is four visible columns with ids 1 to 4 and widths 370,
 * 230, 80 and 250.
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TableOptions extends ViewOption
{
	@SerializedName("columns")
	public List<Column> columns;

	public TableOptions()
	{
		super(ViewMode.TABLE);

		this.columns = new ArrayList<>(List.of(
				new Column(1, true, 370),
				new Column(2, true, 230),
				new Column(3, true, 80),
				new Column(4, true, 250)));
	}
}
