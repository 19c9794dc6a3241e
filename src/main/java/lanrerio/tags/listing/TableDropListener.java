package lanrerio.tags.listing;

import java.util.Arrays;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.URLTransfer;

import lanrerio.paths.PathUtils;
import lanrerio.tags.items.LabelTextTag;
import lanrerio.tags.items.ListPathTag;

/** Files dropped on the table are added (ListPathTag), a dropped URL becomes a web link (LabelTextTag). */
class TableDropListener extends DropTargetAdapter {

	final TagListingView owner;

	TableDropListener(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		if (!owner.active) {
			event.detail = DND.DROP_NONE;
		} else if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_MOVE) {
			event.detail = DND.DROP_COPY;
		}
	}

	@Override
	public void dragOperationChanged(DropTargetEvent event) {
		dragEnter(event);
	}

	@Override
	public void drop(DropTargetEvent event) {
		if (event.data == null || !owner.active) {
			return;
		}
		if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
			owner.controller.execute(new ListPathTag(PathUtils.toPaths(Arrays.asList((String[]) event.data))));
		} else if (URLTransfer.getInstance().isSupportedType(event.currentDataType)) {
			owner.controller.execute(new LabelTextTag(((String) event.data).split("\\R")[0]));
		}
	}
}
