/*
 * Connects the tag model to user actions that add web links and files: it registers a handler for
 * each tag request type, runs a local browser integration server, and wraps storage calls in
 * panels, progress dialogs and error reporting. registerHandlers must run before start, because
 * start and the server listener use the controller, runner and model it stores. Browser links and
 * dropped files go through openPanel, which marks the controller busy, shows an input panel and
 * runs the storage call only when that panel is confirmed. Long operations run on a background
 * task through runWithDialogAndCancel, sharing a cancel flag and a list of finished indexes with
 * it. errorMessage turns known storage exceptions into text and callers rethrow the rest;
 * checkItemLimit gates both kinds of addition.
 */
package lanrerio.tags.bridge;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lanrerio.chain.IoStorageException;
import lanrerio.tags.NewFilesPolicy;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.TagFlags;
import lanrerio.tags.TagLabels;
import lanrerio.tags.TagQuery;
import lanrerio.tags.TagSet;
import lanrerio.tags.items.ArrowTag;
import lanrerio.tags.items.BasicTag;
import lanrerio.tags.items.BinTag;
import lanrerio.tags.items.ChoiceTag;
import lanrerio.tags.items.CountedTag;
import lanrerio.tags.items.IconTag;
import lanrerio.tags.items.JumpTag;
import lanrerio.tags.items.LabelTextTag;
import lanrerio.tags.items.ListPathTag;
import lanrerio.tags.items.MarkTag;
import lanrerio.tags.items.MatchTag;
import lanrerio.tags.items.NodeTag;
import lanrerio.tags.items.NumberTag;
import lanrerio.tags.items.OrderTag;
import lanrerio.tags.items.PairTag;
import lanrerio.tags.items.PlainTag;
import lanrerio.tags.items.QueueTag;
import lanrerio.tags.items.QuotaTag;
import lanrerio.tags.items.RouteTag;
import lanrerio.tags.items.SliceTag;
import lanrerio.tags.items.TagBase;
import lanrerio.tags.items.TokenTag;
import lanrerio.tags.items.TrailTag;
import lanrerio.tags.items.WordTag;
import lanrerio.tags.model.CallbackTag;
import lanrerio.tags.sync.HistoryAction;
import lanrerio.tags.sync.TagException;
import lanrerio.tags.sort.DriveChangeException;
import lanrerio.tags.sort.DriveFileException;
import lanrerio.tags.sort.DriveIdException;
import lanrerio.tags.sort.DriveLoadException;
import lanrerio.tags.sort.CancelledOperationException;
import lanrerio.tags.sort.DriveStateException;
import lanrerio.tags.sort.ErrorAction;
import lanrerio.tags.sort.ErrorPolicy;
import lanrerio.tags.sort.DuplicatePathsException;
import lanrerio.tags.sort.UnreadableFileException;
import lanrerio.tags.sort.LockedFileException;
import lanrerio.tags.sort.NotWritableException;
import lanrerio.util.Utils;

public class BookmarkController {
    private Logger log = Logger.getLogger("lanrerio.tags");
    private TagController context;
    lanrerio.tags.ui.DialogHost dialogHost;
    AppRunner ui;
    CoreTags model;
    /**
     * project and dataStore stay null until start runs, and the server listener, panels and limit
     * check all read them.
     */
    lanrerio.tags.DatabaseRegistry project;
    lanrerio.tags.sort.TagSession dataStore;
    // port of the browser integration server
    private int port = 19719;
    /**
     * Created and started in startBookmarkServer; stopServer calls stop on it directly, so it
     * needs start to have run first.
     */
    private BookmarkServer server;
    /**
     * Flat mode as it was when the last panel opened, so autoShowTags can restore the user's view
     * when the panel closes.
     */
    private boolean wasFlatMode;

    /**
     * Stores the controller's dialog host, runner and model, then maps each tag class name to its
     * handler.
     */
    public void registerHandlers(TagController controller) {
        this.context = controller;
        dialogHost = controller.getDialogHost();
        ui = controller.getAppRunner();
        model = controller.getCoreTags();
        
        // Every handler gets this controller, so they all share its busy flag, panel flow, item
        // limit and error messages.
        context.registerHandler(QueueTag.className, new QueueTagHandler(this));
        context.registerHandler(NodeTag.className, new NodeTagHandler(this));
        context.registerHandler(MarkTag.className, new MarkTagHandler(this));
        context.registerHandler(JumpTag.className, new JumpTagHandler(this));
        context.registerHandler(WordTag.className, new WordTagHandler(this));
        context.registerHandler(OrderTag.className, new OrderTagHandler(this));
        context.registerHandler(NumberTag.className, new NumberTagHandler(this));
        context.registerHandler(PairTag.className, new PairTagHandler(this));
        context.registerHandler(LabelTextTag.className, new LabelTextTagHandler(this));
        context.registerHandler(ListPathTag.className, new ListPathTagHandler(this));
        context.registerHandler(PlainTag.className, new PlainTagHandler(this));
        context.registerHandler(TrailTag.className, new TrailTagHandler(this));
        context.registerHandler(BasicTag.className, new BasicTagHandler(this));
        context.registerHandler(CountedTag.className, new CountedTagHandler(this));
        context.registerHandler(ChoiceTag.className, new ChoiceTagHandler(this));
        context.registerHandler(BinTag.className, new BinTagHandler(this));
        context.registerHandler(ArrowTag.className, new ArrowTagHandler(this));
        context.registerHandler(MatchTag.className, new MatchTagHandler(this));
        context.registerHandler(IconTag.className, new IconTagHandler(this));
        context.registerHandler(SliceTag.className, new SliceTagHandler(this));
        context.registerHandler(TokenTag.className, new TokenTagHandler(this));
        context.registerHandler(QuotaTag.className, new QuotaTagHandler(this));
        context.registerHandler(RouteTag.className, new RouteTagHandler(this));
    }

    /**
     * Must follow registerHandlers: it needs model and ui, and it fetches the tag table before the
     * server can deliver a link.
     */
    public void start() {
        this.dataStore = model.getTagTable();
        project = ui.getConfig();
        startBookmarkServer();
    }

    /**
     * An IOException from start is treated as the port already being held by another running copy;
     * unless the third flag is set, this shows an error and throws LicenseException. Any other
     * failure is only logged and reported, and the program keeps running without browser
     * integration.
     */
    private void startBookmarkServer() {
        try {
            server = createServer();
            server.start(port);
        } catch (IOException e) {
            if (!TagFlags.getThirdFlag()) {
                log.log(Level.INFO, "Another copy of application is running", e);
                ui.showError("Another copy of application is running\nProgram will close");
                throw new LicenseException();
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception while starting bookmark server", e);
            ui.showError("Can`t start browser integration\nYou still can drag and drop pages");
        }
    }

    private BookmarkServer createServer() {
        BookmarkServer server = new BookmarkServer();
        // post hands the work to the dialog host, and the checks run when that work runs, so a
        // link that arrives while a panel, command or runner task is active is dropped, not
        // queued.
        server.setListener((url, title) -> dialogHost.post(() -> {
            // as for a dropped URL (LabelTextTagHandler): only into an open database
            if (dataStore.isDatabaseOpen() && !context.isExecuting() && !ui.isBusy() && !isBusy()) {
                dialogHost.reset();
                addWebLink(url, title);
            }
        }));
        return server;
    }

    public void stopServer(boolean error) {
        server.stop();
    }

    /**
     * Set by openPanel and cleared when the panel's action finishes; volatile so a change is seen
     * by threads that call isBusy.
     */
    private volatile boolean busy;

    public boolean isBusy() {
        return busy;
    }

    void updateView(boolean countTags) {
        model.updateView(countTags, null);
    }

    List<lanrerio.tags.Item> selectedItems(lanrerio.actions.ActionRequest tag) {
        return itemsOf(selectedIds(tag));
    }

    /**
     * The request must be a TagBase, or the cast throws; its values are item indexes as used by
     * dataStore.getItemAt.
     */
    List<Integer> selectedIds(lanrerio.actions.ActionRequest tag) {
        return ((TagBase) tag).values;
    }

    /**
     * Keeps the order of the given indexes, one item per index.
     */
    private List<lanrerio.tags.Item> itemsOf(List<Integer> list) {
        List<lanrerio.tags.Item> items = new ArrayList<>(list.size());
        for (Integer index : list) {
            items.add(dataStore.getItemAt(index));
        }
        return items;
    }

    /**
     * By default a recognised error only refreshes the view without recounting tags.
     */
    void runGuarded(Runnable action, Runnable onSuccess) {
        runGuardedWithRecovery(action, onSuccess, () -> updateView(false));
    }

    /**
     * Both action and onSuccess run inside the try, so an error in either is handled. A
     * RuntimeException that errorMessage knows is shown with its trace, then onError runs; an
     * unknown one is rethrown unchanged, and any other exception is wrapped in a RuntimeException.
     */
    void runGuardedWithRecovery(Runnable action, Runnable onSuccess, Runnable onError) {
        try {
            action.run();
            onSuccess.run();
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                RuntimeException exception = (RuntimeException) e;
                String message = errorMessage(exception);
                if (message == null) {
                    throw exception;
                } else {
                    ui.showErrorWithTrace(message, exception);
                    onError.run();
                }
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Adds one item, so the limit is checked with a count of 1 before a panel is shown.
     */
    void addWebLink(String url, String title) {
        if (!checkItemLimit(1)) {
            return;
        }
        var ptag = new lanrerio.tags.model.PairTag();
        ptag.first = url;
        ptag.second = title;
        // The fields of ptag and the current tag ids are read only when the panel is confirmed, so
        // edits made in the panel and the tags selected then are the ones stored. Success
        // refreshes with a tag recount; an error refreshes without one.
        openPanel(ptag, () -> runGuardedWithRecovery(() -> dataStore.addLink(ptag.first, ptag.second, TagSet.of(currentIds())),
                () -> {
                    autoShowTags(false);
                    updateView(true);
                }, () -> {
                    autoShowTags(false);
                    updateView(false);
                }));
    }

    /**
     * Opening the panel switches to flat mode when configured, drops excluded conditions and
     * redraws, in that order. busy stays true until the panel's action runs, which also holds off
     * browser links.
     */
    void openPanel(lanrerio.tags.model.BaseTag tag, Runnable action) {
        busy = true;
        // A panel closed without being enabled skips the action but still restores flat mode and
        // redraws.
        tag.onAction = () -> {
            if (tag.enabled) {
                action.run();
            } else {
                autoShowTags(false);
                updateView(false);
            }
            busy = false;
        };
        dialogHost.execute(tag);
        autoShowTags(true);
        dropExcludedConditions();
        updateView(false);
    }

    /**
     * Example with auto show on: if the view was not flat, opening sets flat mode on and closing
     * sets it off again; if it was already flat, wasFlatMode is true and neither call changes it.
     * With auto show off nothing happens.
     */
    void autoShowTags(boolean panelOpen) {
        if (project.getCurrentDatabase().autoShowTagsMode) {
            if (panelOpen) {
                wasFlatMode = model.isFlatMode();
            }
            if (!wasFlatMode) {
                model.setFlatMode(panelOpen);
            }
        }
    }

    /**
     * Leaves only the include conditions, so the selection while a panel is open lists exactly the
     * tags that currentIds will give to the new items.
     */
    private void dropExcludedConditions() {
        TagQuery query = model.getSelection();
        query.conditions = query.conditions.stream().filter(tag -> !tag.exclude).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Conditions with tag -1 are skipped, so only real tag ids reach TagSet.of.
     */
    final List<Integer> currentIds() {
        return model.getSelection().conditions.stream().map(t -> t.tag).filter(index -> index != -1)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Cancelable variant whose cancel or error path just redraws without a tag recount.
     */
    final void runWithDialog(String title,
                             Consumer<ErrorPolicy> action,
                             Function<Integer, String> progressMessage,
                             Function<Integer, String> errorMessage,
                             Consumer<List<Integer>> callback) {
        runWithDialogAndCancel(true, title, action, progressMessage, errorMessage, callback, (c) -> updateView(false));
    }

    final void runWithDialogAndCancel(boolean cancelable,
                                      String title,
                                      Consumer<ErrorPolicy> action,
                                      Function<Integer, String> progressMessage,
                                      Function<Integer, String> errorMessage,
                                      Consumer<List<Integer>> callback,
                                      Consumer<List<Integer>> cancelCallback) {
        // Shared with the ImportTask, which reads it on the background task to see that the user
        // dismissed the dialog.
        Callback<Boolean> canceled = new Callback(false);
        CallbackTag progress = new CallbackTag();
        progress.name = title;
        if (cancelable) {
            // Only a cancelable dialog reacts to dismissal: it shows the cancelling message and
            // sets the flag, and the task stops at its next check of that flag.
            progress.onDismiss = () -> {
                progress.showMessage.call(lanrerio.tags.strings.UiStrings.cancelingMessage);
                canceled.value = true;
            };
        }
        dialogHost.execute(progress);
        // Synchronized because the task adds finished indexes from the runner's background work
        // while the callbacks read the same list.
        List<Integer> done = Collections.synchronizedList(new ArrayList<>());
        // Whether it succeeds or fails, the progress dialog's confirm action runs before the
        // callback. On failure, errors are sorted as in runGuardedWithRecovery, and cancelCallback
        // gets the indexes that were finished before the error.
        ui.runAsync(() -> action.accept(new ImportTask(this, canceled, progressMessage, progress, done, errorMessage, cancelable)), () -> {
            progress.onConfirm.run();
            callback.accept(done);
        }, e -> {
            progress.onConfirm.run();
            if (e instanceof RuntimeException) {
                RuntimeException re = (RuntimeException) e;
                String str = errorMessage(re);
                if (str == null) {
                    throw re;
                } else {
                    ui.showErrorWithTrace(str, re);
                    cancelCallback.accept(done);
                }
            } else {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Asks the user how to go on after a per-file error. DriveFileException uses the caller's
     * message, NotWritableException and DriveLoadException format their path and default to Retry,
     * DriveIdException formats its path and defaults to Skip, and any other type throws
     * IllegalArgumentException.
     */
    ErrorAction buildErrorDialog(boolean retryable, RuntimeException exception, String fileErrorMessage) {
        exception.printStackTrace();
        String message = null, button = null;
        String[] buttons = {
                lanrerio.tags.strings.UiStrings.skipButton, lanrerio.tags.strings.UiStrings.retryButton, lanrerio.tags.strings.UiStrings.abortButton
        };
        button = lanrerio.tags.strings.UiStrings.skipButton;
        if (exception instanceof DriveFileException) {
            message = fileErrorMessage;
        } else if (exception instanceof NotWritableException) {
            NotWritableException e = (NotWritableException) exception;
            message = String.format(lanrerio.tags.strings.UiStrings.deleteSourceErrorMessage, e.path);
            button = lanrerio.tags.strings.UiStrings.retryButton;
        } else if (exception instanceof DriveLoadException) {
            DriveLoadException e = (DriveLoadException) exception;
            message = String.format(lanrerio.tags.strings.UiStrings.driveAccessErrorMessage, e.path);
            button = lanrerio.tags.strings.UiStrings.retryButton;
        } else if (exception instanceof DriveIdException) {
            DriveIdException e = (DriveIdException) exception;
            message = String.format(lanrerio.tags.strings.UiStrings.createFolderErrorMessage, e.path);
        } else {
            throw new IllegalArgumentException("Unexpected value type: " + exception);
        }
        // Abort is removed by reference from the buttons of a non-retryable dialog.
        if (!retryable) {
            buttons = Utils.toStringArray(Arrays.stream(buttons).filter(b -> b != lanrerio.tags.strings.UiStrings.abortButton)
                    .collect(Collectors.toCollection(ArrayList::new)));
        }
        ErrorAction result = errorAction(ui.showMessage(lanrerio.tags.strings.UiStrings.errorTitle, ReplyKind.ERROR,
                message, buttons, button));
        // Closing the dialog maps to ABORT through cancelButton, so for a non-retryable error it
        // is turned into SKIP.
        if (!retryable && result == ErrorAction.ABORT) {
            result = ErrorAction.SKIP;
        }
        return result;
    }

    /**
     * Buttons are compared by identity, so showMessage must return one of the very string
     * constants it was given.
     */
    private ErrorAction errorAction(String button) {
        if (button == lanrerio.tags.strings.UiStrings.skipButton) {
            return ErrorAction.SKIP;
        } else if (button == lanrerio.tags.strings.UiStrings.retryButton) {
            return ErrorAction.RETRY;
        } else if (button == lanrerio.tags.strings.UiStrings.abortButton) {
            return ErrorAction.ABORT;
        } else if (button == lanrerio.tags.strings.UiStrings.cancelButton) {
            return ErrorAction.ABORT;
        } else {
            throw new IllegalArgumentException("Unexpected value: " + button);
        }
    }

    /**
     * Returns null for any exception type not listed here, and each caller treats null as a signal
     * to rethrow. An unknown kind inside DriveChangeException or TagException throws
     * IllegalArgumentException.
     */
    String errorMessage(RuntimeException exception) {
        String message = null;
        if (exception instanceof DriveChangeException) {
            DriveChangeException e = (DriveChangeException) exception;
            switch (e.kind) {
                case CHANGED:
                    message = lanrerio.tags.strings.UiStrings.dbChangedOnDiskMessage;
                    break;
                case ERROR:
                    message = lanrerio.tags.strings.UiStrings.reloadFirstMessage;
                    break;
                case READ_ONLY:
                    message = String.format(lanrerio.tags.strings.UiStrings.dbFolderReadOnlyMessage, dataStore.getWorkspace().getPath());
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected value: " + e.kind);
            }
        } else if (exception instanceof IoStorageException) {
            IoStorageException e = (IoStorageException) exception;
            message = String.format(lanrerio.tags.strings.UiStrings.dbIoErrorReloadMessage, e.path);
        } else if (exception instanceof TagException) {
            TagException e = (TagException) exception;
            String format = null;
            switch (e.kind) {
                case NEW:
                    format = lanrerio.tags.strings.UiStrings.wrongTagNameMessage;
                    break;
                case UPDATE:
                    format = lanrerio.tags.strings.UiStrings.wrongTagNameTitle;
                    break;
                case MOVE:
                    format = lanrerio.tags.strings.UiStrings.wrongNewTagLocationMessage;
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected value: " + e.kind);
            }
            message = Utils.formatQuoted(format, e.tagName);
        } else if (exception instanceof DriveFileException) {
            DriveFileException e = (DriveFileException) exception;
            message = String.format(lanrerio.tags.strings.UiStrings.fileIoErrorMessage, e.path);
        } else if (exception instanceof DriveStateException) {
            message = lanrerio.tags.strings.UiStrings.fileTypeMismatchMessage;
        } else if (exception instanceof DuplicatePathsException) {
            // The message is built from the file names alone, with folders dropped, by
            // TagLabels.countLabel.
            message = TagLabels.countLabel(((DuplicatePathsException) exception).paths.stream()
                    .map(path -> path.getFileName().toString())
                    .collect(Collectors.toCollection(ArrayList::new)));
        } else if (exception instanceof CancelledOperationException) {
            message = lanrerio.tags.strings.UiStrings.cantTagManyFoldersMessage;
        } else if (exception instanceof LockedFileException) {
            LockedFileException e = (LockedFileException) exception;
            message = String.format(lanrerio.tags.strings.UiStrings.taggedInsideTaggedMessage, e.path);
        } else if (exception instanceof UnreadableFileException) {
            UnreadableFileException e = (UnreadableFileException) exception;
            message = String.format(lanrerio.tags.strings.UiStrings.cantTagInFolderMessage, e.path);
        } else if (exception instanceof DriveLoadException) {
            DriveLoadException e = (DriveLoadException) exception;
            message = String.format(lanrerio.tags.strings.UiStrings.driveAccessErrorMessage, e.path);
        } else if (exception instanceof DriveIdException) {
            DriveIdException e = (DriveIdException) exception;
            message = String.format(lanrerio.tags.strings.UiStrings.createFolderErrorMessage, e.path);
        }
        return message;
    }

    /**
     * Paths are imported only when none of them is already stored.
     */
    void addFiles(List<Path> list) {
        if (!selectExisting(list)) {
            importFiles(list);
        }
    }

    /**
     * Returns true as soon as any of the paths is already stored, even if others are new, and then
     * only selects what is shown.
     */
    private boolean selectExisting(List<Path> list) {
        List<lanrerio.tags.FileItem> found = dataStore.loadFileInfos(list);
        if (found.isEmpty()) {
            return false;
        }
        List<lanrerio.tags.Item> visible = dataStore.listItems(model.getSelection(), model.getFilter());
        List<lanrerio.tags.Item> matches = new ArrayList<>(visible);
        // retainAll keeps the visible items that equal a stored one, in view order, so the first
        // match is the one scrolled to.
        matches.retainAll(found);
        if (matches.isEmpty()) {
            // the files are already stored but none of them is shown in the current view
            ui.showInfo(lanrerio.tags.strings.UiStrings.taggedNotVisibleMessage);
        } else {
            lanrerio.tags.model.IdsTag selectTag = new lanrerio.tags.model.IdsTag();
            selectTag.ids = matches.stream().map(item -> item.driveId).collect(Collectors.toCollection(ArrayList::new));
            dialogHost.execute(selectTag);
            lanrerio.tags.model.IndexTag scrollTag = new lanrerio.tags.model.IndexTag();
            scrollTag.index = matches.get(0).driveId;
            dialogHost.execute(scrollTag);
        }
        return true;
    }

    /**
     * The limit is checked against the number of paths before anything changes.
     */
    private void importFiles(List<Path> list) {
        if (!checkItemLimit(list.size())) {
            return;
        }
        // A known storage error while forgetting the paths is shown and stops the import before
        // any panel opens; an unknown one propagates.
        try {
            dataStore.forgetPaths(list);
        } catch (RuntimeException e) {
            String message = errorMessage(e);
            if (message == null) {
                throw e;
            }
            ui.showError(message);
            return;
        }
        lanrerio.tags.model.ItemTag addTag = new lanrerio.tags.model.ItemTag();
        addTag.label = String.format(lanrerio.tags.strings.UiStrings.selectTagsForFilesTitle, Integer.valueOf(list.size()));
        addTag.kind = project.getCurrentDatabase().newFilesPolicy;
        addTag.toCloud = project.getCurrentDatabase().toCloud;
        // The cloud option is offered only when the store has a root.
        addTag.cloudAvailable = dataStore.getRoot() != null;
        openPanel(addTag, () -> {
            // Tags are read when the panel is confirmed, after dropExcludedConditions has run.
            TagSet tagSet = TagSet.of(currentIds());
            Callback<List<Integer>> added = new Callback<>();
            runWithDialogAndCancel(true, lanrerio.tags.strings.UiStrings.addFilesTitle,
                    policy -> added.value = dataStore.importFiles(list, addTag.comment, addTag.url, tagSet, addTag.kind, addTag.toCloud, policy),
                    index -> Utils.formatQuoted(lanrerio.tags.strings.UiStrings.addingFileMessage, fileNameAt(list, index.intValue())),
                    index -> Utils.formatQuoted(lanrerio.tags.strings.UiStrings.addFileErrorMessage, fileNameAt(list, index.intValue())),
                    done -> {
                        autoShowTags(false);
                        updateView(true);
                        if (addTag.kind == NewFilesPolicy.COLLECT && !done.isEmpty()) {
                            // Under the COLLECT policy the folder two levels above the first added
                            // file is reported; for example a file stored at /vault/a/f.txt gives
                            // /vault, with the count of finished files.
                            Path parent = dataStore.getItemInfo(added.value.get(0).intValue()).path.getParent().getParent();
                            String message = String.format(lanrerio.tags.strings.UiStrings.filesMovedMessage, parent.toString(),
                                    Integer.valueOf(done.size()));
                            dialogHost.execute(new lanrerio.tags.model.LabelTag(message));
                        }
                        // remember the chosen mode for the next import
                        if (project.getCurrentDatabase().newFilesPolicy != addTag.kind
                                || project.getCurrentDatabase().toCloud != addTag.toCloud) {
                            project.getCurrentDatabase().newFilesPolicy = addTag.kind;
                            project.getCurrentDatabase().toCloud = addTag.toCloud;
                            project.save();
                        }
                    }, done -> {
                        autoShowTags(false);
                        updateView(false);
                    });
        });
    }

    /**
     * index is a position in the given list, as passed by the progress and error message
     * functions.
     */
    private String fileNameAt(List<Path> list, int index) {
        return list.get(index).getFileName().toString();
    }

    /**
     * Non-link items give an empty title.
     */
    final String itemTitleAt(List<Integer> list, int index) {
        lanrerio.tags.Item item = dataStore.getItemAt(list.get(index).intValue());
        return item.isLink() ? item.asLink().title : "";
    }

    /**
     * The item at that index must be a file for asFile to apply.
     */
    final String itemNameAt(List<Integer> list, int index) {
        return dataStore.getItemAt(list.get(index).intValue()).asFile().getDisplayName();
    }

    /**
     * Each call of the supplier asks for confirmation through postLater and yields whether
     * showMessage returned the okButton constant itself, compared by identity.
     */
    final Supplier<Boolean> confirmation() {
        return () -> {
            Callback<Boolean> result = new Callback<>();
            dialogHost.postLater(() -> result.value = ui.showMessage(lanrerio.tags.strings.UiStrings.warningTitle, ReplyKind.WARNING,
                    lanrerio.tags.strings.UiStrings.undoDisconnectedMessage, lanrerio.tags.strings.UiStrings.cancelButton)
                    == lanrerio.tags.strings.UiStrings.okButton);
            return result.value;
        };
    }

    /**
     * Both delete kinds share one label, and a value not listed throws IllegalArgumentException.
     */
    String operationName(HistoryAction operation) {
        switch (operation) {
            case STATE:
                return lanrerio.tags.strings.UiStrings.dbStateTitle;
            case NEW_TAG:
                return lanrerio.tags.strings.UiStrings.newTagAction;
            case DELETE_TAG:
                return lanrerio.tags.strings.UiStrings.deleteTagAction;
            case EDIT_TAG:
                return lanrerio.tags.strings.UiStrings.editTagAction;
            case MOVE_TAG:
                return lanrerio.tags.strings.UiStrings.moveTagAction;
            case ADD_LINK:
                return lanrerio.tags.strings.UiStrings.addWebLinkAction;
            case ADD_FILES:
                return lanrerio.tags.strings.UiStrings.addFilesAction;
            case COLLECT_FILES:
                return lanrerio.tags.strings.UiStrings.moveToVaultMenuAction;
            case UNCOLLECT_FILES:
                return lanrerio.tags.strings.UiStrings.moveFromVaultAction;
            case NEW_NOTE:
                return lanrerio.tags.strings.UiStrings.newNoteAction;
            case DELETE_ITEMS:
            case DELETE_ITEMS_DLF:
                return lanrerio.tags.strings.UiStrings.deleteItemsAction;
            case EDIT_LINK:
                return lanrerio.tags.strings.UiStrings.editWebLinkAction;
            case EDIT_FILE:
                return lanrerio.tags.strings.UiStrings.editFileAction;
            case ITEMS_TAGS_CHANGE:
                return lanrerio.tags.strings.UiStrings.changeItemTagsAction;
            case ITEMS_TAGS_ADD:
                return lanrerio.tags.strings.UiStrings.addItemTagAction;
            case ITEMS_TAGS_REMOVE:
                return lanrerio.tags.strings.UiStrings.removeItemTagsAction;
            case MOVE_FILES_TO_DRIVE:
                return lanrerio.tags.strings.UiStrings.moveFilesToDriveAction;
            case MOVE_FILES_TO_FOLDER:
                return lanrerio.tags.strings.UiStrings.moveFilesToFolderAction;
            case FIND_FILE:
                return lanrerio.tags.strings.UiStrings.findFileAction;
            case FIND_FILES_IN_FOLDER:
                return lanrerio.tags.strings.UiStrings.findFilesInFolderAction;
            case FOLDERS_UPDATE:
                return lanrerio.tags.strings.UiStrings.updateFilesAction;
            default:
                throw new IllegalArgumentException("Unexpected value: " + operation);
        }
    }

    // without an active subscription the number of items is limited
    boolean checkItemLimit(int count) {
        // With an active subscription any count passes. Without one the limit is 1024 - 24 = 1000
        // items, counting those already stored plus count.
        TagService subscription = ui.getServices();
        int limit = 1024;
        int total = this.dataStore.getCount() + count;
        if (!subscription.isActive()) {
            limit -= 24;
            // Over the limit, an auto-renewing subscription is signed in again with its stored
            // login and token; a failed sign-in is only logged, and the add goes ahead if the
            // subscription is active afterwards.
            if (total > limit) {
                if (subscription.isAutoRenew()) {
                    try {
                        subscription.signIn(subscription.getLogin(), subscription.getToken());

                    } catch (Exception e) {
                        log.info("Add new item subscription check exception: " + e.getMessage());
                    }
                    if (subscription.isActive()) {
                        return true;
                    }
                    ui.showError("Subscription auto renew failed\nCheck subscription: Help->Subscription");
                } else {
                    ui.showError("You need to buy subscription to add more items\nCheck subscription: Help->Subscription");
                }
                return false;
            }
            // Close to the limit the user is told how many are left: with 990 items stored and
            // count 5, total is 995, which is above 990, so the message says 5 more.
            if (total > limit - 10) {
                ui.showInfo("You can add " + (limit - total)
                        + " more items\nYou will need to buy subscription after\nCheck subscription: Help->Subscription");
            }
        }
        return true;
    }
}
