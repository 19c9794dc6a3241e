package lanrerio.tags.bridge;

import java.util.List;
import java.util.function.Function;

import lanrerio.tags.model.CallbackTag;
import lanrerio.tags.sort.ErrorAction;
import lanrerio.tags.sort.ErrorPolicy;

/**
 * The error policy of a batch run with a progress dialog: progress text, cancel, Skip/Retry/Abort dialog.
 */
class ImportTask implements ErrorPolicy {
    private final BookmarkController owner;
    private final Callback<Boolean> canceled;
    private final Function<Integer, String> progressMessage;
    private final CallbackTag progress;
    private final List<Integer> done;
    private final Function<Integer, String> errorMessage;
    private final boolean cancelable;

    ImportTask(BookmarkController owner, Callback<Boolean> canceled, Function<Integer, String> progressMessage,
               CallbackTag progress, List<Integer> done, Function<Integer, String> errorMessage, boolean cancelable) {
        this.owner = owner;
        this.canceled = canceled;
        this.progressMessage = progressMessage;
        this.progress = progress;
        this.done = done;
        this.errorMessage = errorMessage;
        this.cancelable = cancelable;
    }

    // called before the item with this index
    @Override
    public boolean startItem(int index) {
        if (canceled.value) {
            return false;
        }
        String message = progressMessage.apply(index);
        owner.dialogHost.post(() -> progress.showMessage.call(message));
        return true;
    }

    // called when the item with this index is done
    @Override
    public void itemDone(int index) {
        done.add(index);
    }

    @Override
    public ErrorAction handleError(int index, RuntimeException e) {
        Callback<ErrorAction> result = new Callback<>();
        String message = errorMessage.apply(index);
        owner.dialogHost.postLater(() -> result.value = owner.buildErrorDialog(cancelable, e, message));
        return result.value;
    }
}
