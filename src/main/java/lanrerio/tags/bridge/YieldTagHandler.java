package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.paths.FileOps;
import lanrerio.tags.strings.WebPreviewUtils;

/**
 * "Refresh preview image": заново загружает превью веб-ссылок в папку превью базы
 * (файл "id.расширение" или метка "id.na", id - Item.driveId).
 */
class YieldTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    YieldTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        return owner.itemsFor(actionRequest).stream()
                .allMatch(item -> item.isLink() && WebPreviewUtils.isAllowedUrl(item.asLink().url));
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        var items = owner.itemsFor(actionRequest);
        var folder = owner.licenseCoordinator.previewFolder(owner.appRunner.getConfig().getCurrentDatabase().databaseName);
        owner.appRunner.runAsync(() -> {
            FileOps.createDirectories(folder);
            for (var item : items) {
                var name = String.valueOf(item.driveId);
                FileOps.listMatching(folder, name + ".*").forEach(FileOps::delete);
                WebPreviewUtils.createPreviewFile(item.asLink().url, folder, name);
            }
        }, () -> owner.updateView(false, true), e -> owner.appRunner.showErrorWithTrace(e.getMessage(), e));
    }
}
