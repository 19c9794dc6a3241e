package lanrerio.tags.listing;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.URLTransfer;

import lanrerio.tags.Item;
import lanrerio.tags.scroll.TagRow;

/** Drags the selected items out of the table: files as files, paths and URLs as text, a link as URL. */
class TableDragListener implements DragSourceListener {

	final TagListingView owner;

	TableDragListener(TagListingView owner) {
		this.owner = owner;
	}

	/** A drag starts on a selected item (not on a column separator of any row). */
	@Override
	public void dragStart(DragSourceEvent event) {
		TagRow view = owner.tableView.getView();
		int index = view.indexAt(event.x, event.y + owner.tableView.getContainer().getScrollPosition());
		event.doit = owner.active && !view.isDragging() && view.getSelectedRows().contains(index);
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		List<String> paths = new ArrayList<>();
		List<String> texts = new ArrayList<>();
		List<Item> items = owner.getItems();
		for (int row : owner.tableView.getView().getSelectedRows()) {
			Item item = items.get(row);
			if (item.isLink()) {
				texts.add(item.asLink().url);
			} else {
				Path path = owner.controller.getItemInfo(item.driveId).path;
				if (path != null) {
					paths.add(path.toString());
					texts.add(path.toString());
				}
			}
		}
		if (FileTransfer.getInstance().isSupportedType(event.dataType)) {
			event.doit = !paths.isEmpty();
			event.data = paths.toArray(new String[0]);
		} else if (URLTransfer.getInstance().isSupportedType(event.dataType)) {
			event.doit = !texts.isEmpty();
			event.data = texts.isEmpty() ? null : texts.get(0);
		} else {
			event.doit = !texts.isEmpty();
			event.data = String.join(System.lineSeparator(), texts);
		}
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
	}
}
