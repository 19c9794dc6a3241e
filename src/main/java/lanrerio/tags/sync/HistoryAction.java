/*
 * Names the kind of user action that produced a stored state. TagTree passes one to applyAction or
 * storeSnapshot, it is kept in TagSnapshot.kind, and diffFrom copies the previous snapshot's value
 * into the SyncPayload. Each constant carries a Gson SerializedName, so when Gson writes or reads
 * the value it uses the lower-case hyphenated string instead of the Java constant name.
 */
package lanrerio.tags.sync;

import com.google.gson.annotations.SerializedName;

public enum HistoryAction {
    @SerializedName("state") STATE,
    @SerializedName("new-tag") NEW_TAG,
    @SerializedName("delete-tag") DELETE_TAG,
    @SerializedName("edit-tag") EDIT_TAG,
    @SerializedName("move-tag") MOVE_TAG,
    @SerializedName("add-link") ADD_LINK,
    @SerializedName("add-files") ADD_FILES,
    @SerializedName("collect-files") COLLECT_FILES,
    @SerializedName("uncollect-files") UNCOLLECT_FILES,
    @SerializedName("new-note") NEW_NOTE,
    @SerializedName("delete-items") DELETE_ITEMS,
    @SerializedName("delete-items-dlf") DELETE_ITEMS_DLF,
    @SerializedName("edit-link") EDIT_LINK,
    @SerializedName("edit-file") EDIT_FILE,
    @SerializedName("items-tags-change") ITEMS_TAGS_CHANGE,
    @SerializedName("items-tags-add") ITEMS_TAGS_ADD,
    @SerializedName("items-tags-remove") ITEMS_TAGS_REMOVE,
    @SerializedName("move-files-to-drive") MOVE_FILES_TO_DRIVE,
    @SerializedName("move-files-to-folder") MOVE_FILES_TO_FOLDER,
    @SerializedName("find-file") FIND_FILE,
    @SerializedName("find-files-in-folder") FIND_FILES_IN_FOLDER,
    @SerializedName("folders-update") FOLDERS_UPDATE
}
