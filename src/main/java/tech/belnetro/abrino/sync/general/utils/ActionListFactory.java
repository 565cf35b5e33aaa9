package tech.belnetro.abrino.sync.general.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Action;
import tech.belnetro.abrino.sync.general.classes.Item;

/**
 * Builds the action lists shown in the action dialogs. Screens identify an action by its title
 * id (R.string.move, copy, rename, downlaod, delete, details, ...) and run the others through
 * FileManager.doActionOnItems, so each method name is the name of a FileManager method taking
 * (List<Item>, OnActionComplete). A screen looks the same list up again by the tapped position,
 * so a list depends only on its arguments.
 */
public class ActionListFactory {

    /**
     * One file or folder row. Open and export need a single file, so folders do not get them. A
     * file with a copy on the phone can send that copy back to the server.
     */
    public static List<Action> getActionList(Item item) {
        List<Action> actions = new ArrayList<>();
        if (!item.isCollection())
            actions.add(getOpenAction());
        actions.add(getDownloadAction());
        if (!item.isCollection())
            actions.add(getExportAction());
        actions.add(getMoveAction());
        actions.add(getCopyAction());
        actions.add(getRenameAction());
        actions.add(getDeleteAction());
        actions.add(new Action(R.string.details, R.drawable.ic_action_details, FileManager.DETAILS, R.string.geting_info_wait, R.string.complete));
        // Last, so that a download finishing while the sheet is open moves no other entry.
        if (!item.isCollection() && new File(item.getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH)).exists())
            actions.add(new Action(R.string.reupload, R.drawable.ic_action_upload, FileManager.AUTO_SYNC, R.string.send_info_to_server, R.string.upload_file_successFully));
        return actions;
    }

    /**
     * Several files and no folder: the folder selection's actions, with export after download.
     */
    public static List<Action> getActionOnMultipleFile(int selectedCount, List<Item> selectedItems) {
        List<Action> actions = getActionOnMultipleFolder(selectedCount, selectedItems);
        actions.add(1, getExportAction());
        return actions;
    }

    /**
     * A selection with at least one folder, which cannot be exported. Rename is offered only for a
     * single selected entry.
     */
    public static List<Action> getActionOnMultipleFolder(int selectedCount, List<Item> selectedItems) {
        List<Action> actions = new ArrayList<>();
        actions.add(getDownloadAction());
        actions.add(getMoveAction());
        actions.add(getCopyAction());
        if (selectedCount == 1)
            actions.add(getRenameAction());
        actions.add(getDeleteAction());
        return actions;
    }

    /**
     * The bottom sheet of the details screen, which already shows the details.
     */
    public static List<Action> getActionListOnItemDetails(Item item) {
        List<Action> actions = new ArrayList<>();
        if (!item.isCollection()) {
            actions.add(getOpenAction());
            actions.add(getExportAction());
        }
        actions.add(getDownloadAction());
        actions.add(getMoveAction());
        actions.add(getCopyAction());
        actions.add(getRenameAction());
        actions.add(getDeleteAction());
        return actions;
    }

    /**
     * A local file of the archive. notOnServer is true when the file has no entry in the server
     * listing: it can be uploaded. Otherwise it can be downloaded again or its local copy sent
     * back to the server. Rename and delete act on the local file only.
     */
    public static List<Action> getActionOnArchiveItems(Item item, Boolean notOnServer) {
        List<Action> actions = new ArrayList<>();
        if (notOnServer) {
            actions.add(new Action(R.string.upload_file, R.drawable.ic_action_upload, FileManager.UPLOAD_ITEM, R.string.send_info_to_server, R.string.upload_file_successFully));
        } else {
            actions.add(new Action(R.string.downlaod_again, R.drawable.ic_download, FileManager.DOWNLOAD_ITEM, R.string.downloading, R.string.downlaod_complete));
            actions.add(new Action(R.string.restore, R.drawable.ic_action_upload, FileManager.RESTORE, R.string.send_info_to_server, R.string.upload_file_successFully));
        }
        actions.add(getRenameAction());
        actions.add(getDeleteAction());
        return actions;
    }

    /**
     * RecentActivity acts by position: 0 queues the task again, 1 removes it.
     */
    public static List<Action> createActionForTaskFailed() {
        List<Action> actions = new ArrayList<>();
        actions.add(new Action(R.string.retry, R.drawable.ic_action_retry, null, R.string.send_info_to_server, R.string.complete));
        actions.add(new Action(R.string.delete, R.drawable.ic_action_delete, null, R.string.send_info_to_server, R.string.complete));
        return actions;
    }

    public static Action getDeleteAction() {
        return new Action(R.string.delete, R.drawable.ic_action_delete, FileManager.DELETE_ITEM, R.string.send_info_to_server, R.string.complete);
    }

    public static Action getMoveAction() {
        return new Action(R.string.move, R.drawable.ic_action_move, FileManager.MOVE_ITEM, R.string.send_info_to_server, R.string.complete);
    }

    public static Action getCopyAction() {
        return new Action(R.string.copy, R.drawable.ic_action_copy, FileManager.COPY_ITEM, R.string.send_info_to_server, R.string.file_copy_success);
    }

    private static Action getRenameAction() {
        return new Action(R.string.rename, R.drawable.ic_action_rename, FileManager.RENAME_ITEM, R.string.send_info_to_server, R.string.complete);
    }

    private static Action getDownloadAction() {
        return new Action(R.string.downlaod, R.drawable.ic_download, FileManager.DOWNLOAD_ITEM, R.string.downloading, R.string.downlaod_complete);
    }

    private static Action getOpenAction() {
        return new Action(R.string.openWith, R.drawable.ic_action_open, FileManager.OPEN_ITEM, R.string.geting_info_wait, R.string.complete);
    }

    private static Action getExportAction() {
        return new Action(R.string.export, R.drawable.ic_export, FileManager.EXPORT_ITEM, R.string.geting_info_wait, R.string.complete);
    }
}
