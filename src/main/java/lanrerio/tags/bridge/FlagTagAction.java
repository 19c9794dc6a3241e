package lanrerio.tags.bridge;

import java.util.ArrayList;
import java.util.stream.Collectors;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.chain.IoStorageException;
import lanrerio.tags.AppPaths;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.VolumeLocator;
import lanrerio.tags.model.StringListTag;
import lanrerio.tags.model2.ModelLoader;
import lanrerio.tags.model2.ModelReadException;
import lanrerio.tags.strings.UiStrings;

// Import old database: a Model folder without a Database beside it becomes a database
class FlagTagAction extends AbstractActionHandler {
	final LicenseCoordinator owner;

	FlagTagAction(LicenseCoordinator owner) {
		this.owner = owner;
	}

	@Override
	public boolean isEnabled(ActionRequest rq) {
		return !owner.bookmarkController.isBusy() && owner.hasModels();
	}

	@Override
	public void execute(ActionRequest rq) {
		var models = owner.findOrphanModels();
		var list = new StringListTag();
		list.name = UiStrings.selectOldDbTitle;
		list.values = models.stream()
			.map(item -> String.format(UiStrings.onDriveFormat, item.second, VolumeLocator.volumeNameOf(item.first)))
			.collect(Collectors.toCollection(ArrayList::new));
		owner.ui.execute(list);
		if (list.chosenIndex == -1) return;
		var root = models.get(list.chosenIndex).first;
		var name = models.get(list.chosenIndex).second;
		var userDir = AppPaths.resolveUserDir(root, name);

		try {
			var model = ModelLoader.loadModel(userDir);
			var driveUids = ModelLoader.loadDriveUids(userDir);
			var uids = ModelLoader.collectDriveUids(model.itemsById.values(), driveUids);
			while (!ModelLoader.listDriveUids().containsAll(uids)) {
				var reply = owner.controller.showMessage(UiStrings.importDbTitle, ReplyKind.WARNING,
					UiStrings.importDisconnectedWarning,
					new String[]{UiStrings.cancelButton, UiStrings.rescanDrivesButton, UiStrings.importAnywayButton},
					UiStrings.rescanDrivesButton);
				if (reply == UiStrings.rescanDrivesButton) continue;
				if (reply != UiStrings.importAnywayButton) return;
				if (owner.controller.showMessage(UiStrings.importDbTitle, ReplyKind.WARNING,
					UiStrings.confirmImportMessage, UiStrings.okButton) != UiStrings.okButton) return;
				break;
			}
			owner.logger.info("Import old database: drive = " + root + ", name = " + name);
			var driveIds = ModelLoader.mapDriveIds(uids, name);
			ModelLoader.remapDriveIds(model.itemsById, driveUids, driveIds);
			ModelLoader.updateDatesCreated(name, model.itemsById);
			ModelLoader.saveModel(model, userDir, owner.author);
		} catch (ModelReadException e) {
			owner.controller.showErrorWithTrace(String.format(UiStrings.loadOldDbErrorMessage, e.path), e);
			return;
		} catch (IoStorageException e) {
			owner.controller.showErrorWithTrace(String.format(UiStrings.dbIoErrorMessage, e.path), e);
			return;
		}
		owner.openDatabase(root, name, false);
	}
}
