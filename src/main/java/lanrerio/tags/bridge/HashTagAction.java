package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.stream.Collectors;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.VolumeLocator;
import lanrerio.tags.model.StringListTag;
import lanrerio.tags.model.TripleTag;
import lanrerio.tags.strings.UiStrings;

// Open database: a known one, one found on the drives, or one in a cloud folder
class HashTagAction extends AbstractActionHandler {
	final LicenseCoordinator owner;

	HashTagAction(LicenseCoordinator owner) {
		this.owner = owner;
	}

	@Override
	public boolean isEnabled(ActionRequest rq) {
		return !owner.bookmarkController.isBusy();
	}

	@Override
	public void execute(ActionRequest rq) {
		var items = owner.collectDatabases();
		var list = new StringListTag();
		list.name = UiStrings.selectDbTitle;
		list.values = items.stream()
			.map(item -> String.format(UiStrings.onDriveFormat, item.second, VolumeLocator.volumeNameOf(item.first)))
			.collect(Collectors.toCollection(ArrayList::new));
		list.values.add(UiStrings.dbInCloudAction);
		owner.ui.execute(list);
		if (list.chosenIndex == -1) return;
		if (list.chosenIndex < items.size()) {
			var item = items.get(list.chosenIndex);
			owner.openDatabase(item.first, item.second, false);
			return;
		}

		var folder = new TripleTag();
		folder.first = UiStrings.selectCloudFolderTitle;
		owner.ui.execute(folder);
		if (folder.third == null) return;
		var dir = Path.of(folder.third);
		var names = owner.listMatchingFolders(dir, "Database");
		if (names.isEmpty()) {
			owner.controller.showError(UiStrings.folderNoDbMessage);
			return;
		}
		var name = names.get(0);
		if (names.size() > 1) {
			var namesList = new StringListTag();
			namesList.name = UiStrings.selectDbDialogTitle;
			namesList.values = names;
			owner.ui.execute(namesList);
			if (namesList.chosenIndex == -1) return;
			name = names.get(namesList.chosenIndex);
		}
		owner.openDatabase(dir, name, false);
	}
}
