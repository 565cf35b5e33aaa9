/*
 * Shows the contents of one remote folder, refreshes them from the server, and runs file actions
 * on them: create folder, rename, move, copy, delete, download, upload and open. fetchRemoteList
 * asks the SDK for a folder listing and writes the entries to SyncDatabase with replaceItems;
 * refreshList then reads them back into displayedItems and passes them to FileExplorerAdapter, so
 * the list always shows what the database holds. Row clicks and long clicks do one of three
 * things: change currentPath, open a file, or toggle a multi-selection. That selection is held in
 * selectedItems, selectedCount and selectedFolderCount, and these must change together. Actions
 * run through FileManager with the shared actionCompleteListener, while downloads and uploads are
 * sent to TaskServices or RecentActivity as intents. Two broadcast receivers, registered in
 * onResume and removed in onStop, refresh the list when tasks change.
 */
package tech.belnetro.abrino.sync.fileExplorer.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bowyer.app.fabtransitionlayout.BottomSheetLayout;
import com.bowyer.app.fabtransitionlayout.FooterLayout;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.autoUpload.AutoUploadUtils;
import tech.belnetro.abrino.sync.fileDetails.FileDetailsActivity;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;
import tech.belnetro.abrino.sync.fileExplorer.activity.SubFolderActivity;
import tech.belnetro.abrino.sync.fileExplorer.adapter.FileExplorerAdapter;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.classes.Action;
import tech.belnetro.abrino.sync.general.classes.ActionResultOnItem;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.classes.RenameResult;
import tech.belnetro.abrino.sync.general.customView.CreateFolderUploadFileToolbar;
import tech.belnetro.abrino.sync.general.customView.CustomContextualActionBar;
import tech.belnetro.abrino.sync.general.customView.CustomMultiSelectToolbarBottom;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.dialogs.DialogActionOnFilesFolder;
import tech.belnetro.abrino.sync.general.dialogs.DialogCreateRenameFolder;
import tech.belnetro.abrino.sync.general.dialogs.DialogUploadDownloadDeleteResult;
import tech.belnetro.abrino.sync.general.dialogs.MessageDialog;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.touch.PositionCallback;
import tech.belnetro.abrino.sync.general.utils.AbsouloteFilePathFinder;
import tech.belnetro.abrino.sync.general.utils.ActionListFactory;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.general.utils.ErrorHandler;
import tech.belnetro.abrino.sync.general.utils.FABScrollBehavior;
import tech.belnetro.abrino.sync.general.utils.FileManager;
import tech.belnetro.abrino.sync.move.MoveDialog;
import tech.belnetro.abrino.sync.previewpages.FilePreviewActivity;
import tech.belnetro.abrino.sync.recenttask.RecentActivity;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.abrino.sync.recenttask.model.TaskState;
import tech.belnetro.abrino.sync.recenttask.services.TaskServices;
import tech.belnetro.scs_sdk.network.SyncRequester;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;
import tech.belnetro.scs_sdk.model.RemoteFileInfo;

/**
 * Implements the toolbar's FolderActionListener, which calls onCreateFolder and onUploadFile, and
 * the action dialog's OnActionListener, which calls onActionSelected with the index of the chosen
 * entry.
 */
public class FragmentFileExplorer extends Fragment implements CreateFolderUploadFileToolbar.FolderActionListener,
        DialogActionOnFilesFolder.OnActionListener {
    private static final String CLASS_NAME = FragmentFileExplorer.class.getName();

    @BindView(R.id.bottom_sheet)
    CreateFolderUploadFileToolbar createFolderUploadFileToolbar;
    @BindView(R.id.lstRootFile)
    RecyclerView lstRootFile;
    @BindView(R.id.txtSearchEmptyResult)
    TextView txtSearchEmptyResult;
    @BindView(R.id.footerLayout)
    FooterLayout footerLayout;
    @BindView(R.id.fabAddFile)
    FloatingActionButton fabAddFile;
    @BindView(R.id.createFolderUploadFileBottomSheet)
    BottomSheetLayout createFolderUploadFileBottomSheet;
    @BindView(R.id.customContextualActionBar)
    CustomContextualActionBar customContextualActionBar;
    @BindView(R.id.multiSelectToolbarBottom)
    CustomMultiSelectToolbarBottom multiSelectToolbarBottom;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Number of collections inside selectedItems. When it is zero, the file action list is used;
     * otherwise the folder action list is used. Row clicks, long clicks and select-all keep it in
     * step with the selection, and goBack resets it to zero.
     */
    int selectedFolderCount = 0;

    /**
     * Starting path taken from the fragment arguments. It never changes, so isStateChanged can
     * tell whether the user has navigated away from it.
     */
    String initialPath;
    String currentPath;
    /**
     * When true, tapping a folder navigates inside this fragment. When false, it launches
     * SubFolderActivity with request code 5.
     */
    boolean showSubFolder;
    /**
     * Created lazily, and only when fetchRemoteList is asked to block the screen. progressDialog,
     * in contrast, is shown while a FileManager action runs and is dismissed by
     * actionCompleteListener.
     */
    ProgressDialog loadingDialog;
    ProgressDialog progressDialog;
    /**
     * Set before a listFolder request is sent and cleared in both callbacks, so a second
     * fetchRemoteList call made while a request is in flight does nothing.
     */
    boolean isLoading;
    /**
     * Number of 20-item pages that the next paged refreshList will show. refreshList increments it
     * after each paged build.
     */
    int pageNumber = 1;
    PopupWindow sortPopup;
    int selectedCount = 0;
    /**
     * Row index read from the tag of the row whose action button was clicked. onActionSelected
     * uses it in mode 1 to find the item in displayedItems. It stays -1 until a row is clicked.
     */
    int selectedPosition = -1;
    /**
     * Lets taskReceiver open a file when its download finishes. A row click on a file that already
     * exists locally sets it, and most action paths, as well as onStop, clear it.
     */
    boolean pendingOpen = false;

    /**
     * Full list behind the adapter for the current path or search. It is cleared and refilled in
     * place, and the integer tags on rows index into it.
     */
    List<Item> displayedItems;
    /**
     * Items currently selected in selection mode. goBack only unflags them and zeroes the
     * counters; the list itself is emptied when the next selection starts with a long click.
     */
    List<Item> selectedItems = new ArrayList<>();

    List<Item> allItems;
    FileManager fileManager;
    SyncDatabase fileDatabase;

    FileExplorerAdapter adapter;
    boolean isSelectionMode = false;
    DialogCreateRenameFolder renameDialog;
    int footerHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_explorer, null);
        ButterKnife.bind(this, rootView);
        lstRootFile.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Hides the soft keyboard on any touch in the list. Returning false leaves the event
        // unconsumed, so scrolling and row clicks still work.
        lstRootFile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
        // The footer's height is read inside post because it is zero before the first layout pass.
        // setBottomMargin later uses this value to keep the list clear of the expanded footer in
        // selection mode.
        footerLayout.post(new Runnable() {
            @Override
            public void run() {
                footerHeight = footerLayout.getHeight();
            }
        });
        fabAddFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFolderUploadFileBottomSheet.expandFab();
            }
        });
        createFolderUploadFileBottomSheet.setFab(fabAddFile);
        createFolderUploadFileToolbar.setOnOptionSelected(this);
        customContextualActionBar.setOnItemClick(contextualActionListener);
        multiSelectToolbarBottom.setOnItemClick(multiSelectListener);
        footerLayout.setFab(fabAddFile);
        // A pull-to-refresh first asks for storage permission, ignoring the result, and then
        // fetches with isFromSwipe true. That flag makes the fetch log an analytics event and
        // drive the swipe spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkStoragePermission();
                fetchRemoteList(false, true);
            }
        });
        refreshList();
        fetchRemoteList(displayedItems.size() == 0, false);
        ((BaseActivity) getActivity()).setPopupMenuClickListener(sortMenuClickListener);
        updateTitle();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPath = getArguments().getString("currentPath");
        initialPath = getArguments().getString("currentPath");
        showSubFolder = getArguments().getBoolean("showSubFolder");
        checkStoragePermission();
        fileDatabase = SyncDatabase.getInstance(getActivity());
        allItems = new ArrayList<>();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.send_info_to_server));
        }
    }

    /**
     * Loads one folder listing from the server. The two flags choose the feedback: a blocking
     * dialog, the swipe spinner, or a silent background fetch. For example, onCreateView passes
     * true only for an empty folder, a swipe passes false and true, and a folder tap with cached
     * items passes false and false.
     */
    public void fetchRemoteList(final boolean showLoadingDialog, final boolean isFromSwipe) {
        if (!isLoading) {
            if (NetworkChecker.isConnected()) {
                // Start time of the request. The swipe analytics event reports the elapsed
                // milliseconds measured from here.
                final long startTime = Calendar.getInstance().getTimeInMillis();
                // The dialog is created on the first call that needs it and then reused on later
                // calls.
                if (showLoadingDialog && loadingDialog == null) {
                    loadingDialog = new ProgressDialog(getActivity());
                    loadingDialog.setMessage(getString(R.string.geting_info_wait));
                }
                isLoading = true;
                // The listener runs when the response arrives. Both of its methods clear isLoading
                // first, so a later fetch can start even if the fragment has since been detached.
                SyncRequester.getInstance(MyApplication.getInstance().getScsClient()).listFolder(currentPath, 1, new RequestListener() {
                    @Override
                    public void onRequestSucceed(Result result) {
                        isLoading = false;
                        // The response can arrive after the fragment is detached, when getActivity
                        // and getString can no longer be used, so in that case everything except
                        // clearing isLoading is skipped.
                        if (isAdded()) {
                            try {
                                if (isFromSwipe) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isSuccess", true);
                                    bundle.putLong("time", Calendar.getInstance().getTimeInMillis() - startTime);
                                    bundle.putString("path", currentPath);
                                    ((BaseActivity) getActivity()).logEvent("abrino_sync_refresh_list", bundle);
                                }
                                // The result value is read as a raw List of RemoteFileInfo. A null
                                // or empty list leaves the database and the shown list untouched.
                                List lst = (List) result.getValue();
                                List<Item> items = new ArrayList<>();
                                if (lst != null && lst.size() > 0) {
                                    // the first entry describes the requested folder itself
                                    for (int i = 1; i < lst.size(); i++) {
                                        RemoteFileInfo info = (RemoteFileInfo) lst.get(i);
                                        // Builds an Item with id -1. A null content length becomes
                                        // 0, and Boolean.parseBoolean gives true only for the text
                                        // "true" in any case, so any other text, or null, makes a
                                        // plain file. The creation date is converted with
                                        // parseDateToMillis.
                                        Item item = new Item(-1, info.getName(),
                                                info.getContentType(), info.getPath(), ""
                                                , info.getContentLength() != null ? Long.parseLong(info.getContentLength()) : 0, Boolean.parseBoolean(info.getIsCollection()), null, info.getSha1(), parseDateToMillis(info.getCreationDate()), info.getLastModified());
                                        items.add(item);
                                    }
                                    // Replaces the cached children of currentPath with the fresh
                                    // listing. refreshList then rebuilds the view from the
                                    // database instead of from this list.
                                    fileDatabase.replaceItems(items, currentPath);
                                    refreshList();
                                }
                            } catch (Exception ex) {
                                // Parse or database errors are reported only when the user is
                                // visibly waiting, behind the dialog or the spinner. Background
                                // fetches fail silently.
                                if (showLoadingDialog || swipeRefreshLayout.isRefreshing()) {
                                    CustomToast.show(getString(R.string.error_when_get_data));
                                }
                            }
                            // Without the blocking dialog the spinner is stopped whatever the
                            // trigger was, so it cannot stay on after a success.
                            if (showLoadingDialog) {
                                loadingDialog.dismiss();
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(int errorCode) {
                        isLoading = false;
                        if (isAdded()) {
                            if (isFromSwipe) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isSuccess", true);
                                bundle.putLong("time", Calendar.getInstance().getTimeInMillis() - startTime);
                                bundle.putString("path", currentPath);
                                ((BaseActivity) getActivity()).logEvent("abrino_sync_refresh_list", bundle);
                            }
                            CustomToast.show(getString(R.string.check_internet_connection));
                            if (showLoadingDialog) {
                                loadingDialog.dismiss();
                            } else if (isFromSwipe) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
                // Feedback is shown after the request is sent. Dialog and spinner are mutually
                // exclusive here, and a background fetch shows neither.
                if (showLoadingDialog) {
                    loadingDialog.show();
                } else if (isFromSwipe) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            } else {
                // When offline, no request is sent. The user is told, and the spinner a swipe may
                // have started is stopped.
                CustomToast.show(getString(R.string.check_internet_connection));
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }
        }
    }

    /**
     * Converts a server timestamp to epoch milliseconds. The 'Z' in the pattern is a quoted
     * literal, so the text is read as local time in the Asia/Tehran zone, not as UTC. After
     * parsing, a fixed offset is subtracted. Text that does not match the pattern gives 0, which
     * is then stored as the item's creation time.
     */
    private long parseDateToMillis(String starttime) {
        String formatStr = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
        long millisStart;
        try {
            // a fixed offset is subtracted from the parsed time
            millisStart = sdf.parse(starttime).getTime() - 12519928L;
        } catch (ParseException e) {
            e.printStackTrace();
            millisStart = 0L;
        }
        return millisStart;
    }

    /**
     * Asks for a folder name, rejects a name that already exists in the database, and otherwise
     * asks FileManager to create the folder. On success, actionCompleteListener saves the item
     * under create_new_folder and refreshes the list.
     */
    private void showCreateFolderDialog() {
        DialogCreateRenameFolder dialog = new DialogCreateRenameFolder(getActivity(), R.string.enterFolderName, currentPath, new DialogCreateRenameFolder.RenameFolderCallback() {
            @Override
            public void onConfirm(Item item, String newName) {
                // String.replace swaps every occurrence of the old title in the path, not only the
                // last segment. For example, path "docs/a" with title "a" and new name "b" gives
                // "docs/b".
                String newPath = item.getPath().replace(item.getTitle(), newName);
                if (!fileDatabase.itemExistsAtPath(newPath)) {
                    progressDialog.show();
                    if (fileManager == null) {
                        fileManager = new FileManager(getActivity());
                    }
                    // The target is the bare title when currentPath is empty, and currentPath +
                    // "/" + title otherwise. For example, "/webdav/syncs/docs" with "reports"
                    // gives "/webdav/syncs/docs/reports".
                    fileManager.createFolder(item, actionCompleteListener, currentPath.length() == 0 ? item.getTitle() : currentPath + "/" + item.getTitle());
                } else {
                    showMessageDialog(getString(R.string.folder_with_same_name_exsist));
                }
            }

            @Override
            public void onCancel() {
                Log.i(CLASS_NAME, "create folder cancel");
            }
        });
        dialog.show();
    }

    @Override
    public void onActionSelected(int selectedAction, int mode) {
        pendingOpen = false;
        // Targets RecentActivity. A folder download fills this intent with task extras and starts
        // it for result 6 once the confirm dialog is accepted, and result 6 triggers refreshList.
        Intent serviceIntent = new Intent(getActivity(), RecentActivity.class);
        // Created here so that the rename, move and copy dialogs opened below can use fileManager
        // without their own null check.
        if (fileManager == null) {
            fileManager = new FileManager(getActivity());
        }
        if (mode == 1) {
            if (selectedPosition > displayedItems.size()) {
                refreshList();
            }
            Action selected = ActionListFactory.getActionList(displayedItems.get(selectedPosition)).get(selectedAction);
            if (selected.getTitle() == R.string.move) {
                // subList(p, p + 1) wraps the one item in the List that the shared dialog helpers
                // expect.
                showMoveDialog(displayedItems.subList(selectedPosition, selectedPosition + 1));
            } else if (selected.getTitle() == R.string.copy) {
                showCopyDialog(displayedItems.subList(selectedPosition, selectedPosition + 1));
            } else if (selected.getTitle() == R.string.rename) {
                showRenameDialog(displayedItems.subList(selectedPosition, selectedPosition + 1));
            } else if (selected.getTitle() == R.string.downlaod) {
                if (checkStoragePermission()) {
                    if (NetworkChecker.isConnected()) {
                        // For a folder, the database supplies its stats: state[0] is the file
                        // count and state[1] the total bytes. A count of zero shows the
                        // empty-folder message instead of the confirmation.
                        if (displayedItems.get(selectedPosition).isCollection()) {
                            putTaskExtras(serviceIntent, TaskAction.DOWNLOAD, "open", displayedItems.subList(selectedPosition, selectedPosition + 1));
                            long[] state = fileDatabase.getFolderStats(displayedItems.get(selectedPosition).getPath());
                            if (state[0] == 0) {
                                showEmptyFolderDialog();
                            } else {
                                showDownloadConfirmDialog(serviceIntent, state);
                            }
                        } else {
                            // A single file skips the size confirmation and goes straight to
                            // TaskServices with "open", so taskReceiver can open it when the
                            // download completes.
                            Intent i = new Intent(getActivity(), TaskServices.class);
                            putTaskExtras(i, TaskAction.DOWNLOAD, "open", displayedItems.subList(selectedPosition, selectedPosition + 1));
                            getActivity().startService(i);
                        }
                    } else {
                        CustomToast.show(getString(R.string.check_internet_connection));
                    }
                }
            } else if (selected.getTitle() == R.string.delete) {
                showDeleteConfirm(displayedItems.subList(selectedPosition, selectedPosition + 1));
            } else if (selected.getTitle() == R.string.details) {
                // Request code 10. onActivityResult refreshes the list only when the details
                // screen returns RESULT_OK.
                startActivityForResult(FileDetailsActivity.createIntent(getActivity(), displayedItems.get(selectedPosition)), 10);
            } else {
                // Every other action is dispatched by method name through FileManager. The outcome
                // arrives in actionCompleteListener, which dismisses the progress dialog.
                fileManager.doActionOnItems(ActionListFactory.getActionList(displayedItems.get(selectedPosition)).get(selectedAction).getMethodName(),
                        displayedItems.subList(selectedPosition, selectedPosition + 1), actionCompleteListener);
                progressDialog.show();
            }

        } else {
            if (selectedItems.size() > 0) {
                // Picks the folder action list as soon as any folder is selected. This must match
                // the list that onMoreAction gave to the dialog, or the index would point at a
                // different action.
                Action selected = (selectedFolderCount == 0 ?
                        ActionListFactory.getActionOnMultipleFile(selectedCount, selectedItems) :
                        ActionListFactory.getActionOnMultipleFolder(selectedCount, selectedItems)).get(selectedAction);
                if (selected.getTitle() == R.string.rename) {
                    showRenameDialog(selectedItems);
                    // goBack leaves selection mode but does not empty selectedItems, so the dialog
                    // opened just before still holds the chosen items.
                    goBack();
                } else if (selected.getTitle() == R.string.move) {
                    showMoveDialog(selectedItems);
                    goBack();
                } else if (selected.getTitle() == R.string.copy) {
                    showCopyDialog(selectedItems);
                    goBack();
                } else if (selected.getTitle() == R.string.downlaod) {
                    if (checkStoragePermission()) {
                        if (NetworkChecker.isConnected()) {
                            // Sums the count and bytes over the selection: a folder adds its
                            // database stats, a file adds 1 and its own size. For example, a
                            // folder with stats {3, 3000} plus a 500-byte file gives {4, 3500}.
                            long[] state = new long[2];
                            for (Item tmp : selectedItems) {
                                if (tmp.isCollection()) {
                                    long[] result = fileDatabase.getFolderStats(tmp.getPath());
                                    state[1] += result[1];
                                    state[0] += result[0];
                                } else {
                                    state[1] += tmp.getSize();
                                    state[0] += 1;
                                }
                            }
                            // The empty check runs before goBack, while isSelectionMode is still
                            // true, so showEmptyFolderDialog picks the plural message.
                            if (state[0] == 0) {
                                showEmptyFolderDialog();
                            } else {
                                // Auto-open is requested only when exactly one file and no folders
                                // are selected. Any larger selection is downloaded with
                                // "doNothing".
                                putTaskExtras(serviceIntent, TaskAction.DOWNLOAD, selectedFolderCount == 0 && selectedCount == 1 ? "open" : "doNothing", selectedItems);
                                showDownloadConfirmDialog(serviceIntent, state);
                            }
                            goBack();
                        } else {
                            CustomToast.show(getString(R.string.check_internet_connection));
                        }
                    }
                } else if (selected.getTitle() == R.string.delete) {
                    // Selection mode is left first. The confirm dialog still receives the
                    // populated selectedItems list.
                    goBack();
                    showDeleteConfirm(selectedItems);
                } else {
                    // goBack leaves selection mode.
                    fileManager.doActionOnItems(selected.getMethodName(), selectedItems, actionCompleteListener);
                    goBack();
                    progressDialog.show();
                }
            } else {
                CustomToast.show(getString(R.string.any_file_folder_select));
            }
        }
    }

    /**
     * The message depends on state at the time of the call. While in selection mode with something
     * selected it refers to several folders; otherwise it refers to a single folder. The dialog's
     * button row is hidden.
     */
    private void showEmptyFolderDialog() {
        MessageDialog messageDialog = new MessageDialog(getActivity(), isSelectionMode && selectedCount > 0 ? getString(R.string.folders_is_empty) : getString(R.string.folder_dont_have_any_file));
        messageDialog.setButtonVisibility(View.GONE);
        messageDialog.show();
    }

    /**
     * Returns true below API 23, or when both read and write storage are granted. Otherwise it
     * requests both with code 8 and returns false. onRequestPermissionsResult only acts on code 7,
     * so callers just stop here and the user has to repeat the action.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED ||
                    getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_DENIED) {
                String[] permissions = new String[2];
                permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
                permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                requestPermissions(permissions, 8);
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Shows the total size and file count of a pending download. Accepting starts the given intent
     * for result 6, after which the list is refreshed; declining does nothing. String.format uses
     * the default locale, so the decimal separator follows the device settings.
     */
    private void showDownloadConfirmDialog(final Intent intent, long[] state) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String volume = String.format("%.2f", state[1] / 1024.0) + " " + MyApplication.getInstance().getString(R.string.kb);
        // Thresholds are 2^20 and 2^30 bytes. For example, 2048 bytes stays "2.00" kb, while
        // 1572864 bytes becomes "1.50" mb.
        if (state[1] >= 1048576 && state[1] < 1073741824) {
            volume = String.format("%.2f", state[1] / 1048576.0) + " " + MyApplication.getInstance().getString(R.string.mb);
        } else if (state[1] >= 1073741824) {
            volume = String.format("%.2f", state[1] / 1073741824.0) + " " + MyApplication.getInstance().getString(R.string.gb);
        }
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivityForResult(intent, 6);
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setMessage(getString(R.string.hajm) + " " + volume + "\n" + getString(R.string.count) + state[0] + "\n" + getString(R.string.do_you_want_download_file));
        builder.show();

    }

    /**
     * Writes a task into the intent. "taskType" holds the enum name, and each item i gets "item" +
     * i, "localPath" + i (empty), "taskCreator" + i and "actionAfterCompelet" + i. "itemCount"
     * tells the receiver how many indexes to read. For example, two items produce item0, item1 and
     * itemCount 2. The creator name is what taskReceiver compares against.
     */
    private void putTaskExtras(Intent intent, TaskAction taskType, String actionAfterCompelet, List<Item> items) {
        intent.putExtra("taskType", taskType.name());
        for (int i = 0; i < items.size(); i++) {
            intent.putExtra("item" + i, items.get(i));
            intent.putExtra("localPath" + i, "");
            intent.putExtra("taskCreator" + i, FragmentFileExplorer.class.getName());
            intent.putExtra("actionAfterCompelet" + i, actionAfterCompelet);
        }
        intent.putExtra("itemCount", items.size());
    }

    /**
     * Renames only the first item of the list. The duplicate check looks for the new name directly
     * under currentPath. The dialog is kept in a field so both callbacks can dismiss it, including
     * after a name clash has been reported.
     */
    private void showRenameDialog(final List<Item> items) {
        renameDialog = new DialogCreateRenameFolder(getContext(), -1, items.get(0), new DialogCreateRenameFolder.RenameFolderCallback() {
            @Override
            public void onConfirm(Item item, String newName) {
                String newPath = currentPath + "/" + newName;
                if (!fileDatabase.itemExistsAtPath(newPath)) {
                    progressDialog.show();
                    // The final false argument is passed through to FileManager unchanged. On
                    // success, actionCompleteListener updates the database under R.string.rename
                    // and renames the local copy.
                    fileManager.rename(item, actionCompleteListener, newName, false);
                } else
                    showMessageDialog(getString(R.string.file_with_same_name_exsist));
                renameDialog.dismiss();

            }

            @Override
            public void onCancel() {
                renameDialog.dismiss();
            }
        });
        renameDialog.show();
    }

    /**
     * Lets the user pick a destination and moves the items there. The move is refused as a whole
     * if any one of them already exists by title in the destination. fileManager is already set,
     * because the only caller, onActionSelected, creates it first.
     */
    private void showMoveDialog(List<Item> items) {
        MoveDialog dialog = new MoveDialog(getActivity(), currentPath, new MoveDialog.PickerCallback() {
            @Override
            public void onPathConfirmed(List<Item> items, String path) {
                boolean exsistedItem = false;
                for (Item item : items) {
                    if (fileDatabase.itemExistsAtPath(path + "/" + item.getTitle())) {
                        exsistedItem = true;
                        break;
                    }
                }
                if (!exsistedItem) {
                    progressDialog.show();
                    fileManager.move(items, actionCompleteListener, path);
                } else {
                    showMessageDialog(getString(R.string.files_with_same_name_exsist_in_destinatin_path));
                }
            }

            @Override
            public void onCancelled() {
            }
        }, items);
        dialog.show();
    }

    /**
     * Works like showMoveDialog but copies. Both callers, onActionSelected and onCopy, create
     * fileManager before calling it.
     */
    private void showCopyDialog(List<Item> items) {
        MoveDialog dialog = new MoveDialog(getActivity(), currentPath, new MoveDialog.PickerCallback() {
            @Override
            public void onPathConfirmed(List<Item> items, String path) {
                boolean exsistedItem = false;
                for (Item item : items) {
                    if (fileDatabase.itemExistsAtPath(path + "/" + item.getTitle())) {
                        exsistedItem = true;
                        break;
                    }
                }
                if (!exsistedItem) {
                    progressDialog.show();
                    fileManager.copy(items, actionCompleteListener, path);
                } else {
                    showMessageDialog(getString(R.string.files_with_same_name_exsist_in_destinatin_path));
                }
            }

            @Override
            public void onCancelled() {
            }
        }, items);
        dialog.show();
    }

    /**
     * The wording depends on the selection: a folder or a file warning for a single item, and a
     * generic message for several. Only the positive button starts the delete. Its result arrives
     * in actionCompleteListener, which removes the successful items from the database.
     */
    private void showDeleteConfirm(final List<Item> items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (items.size() == 1) {
            builder.setMessage(items.get(0).isCollection() ? getString(R.string.sureDeleteFolder) :
                    getString(R.string.sureDeleteFileFromServer));
        } else {
            builder.setMessage(getString(R.string.delete_file_folder));
        }
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (fileManager == null) {
                    fileManager = new FileManager(getActivity());
                }
                fileManager.delete(items, actionCompleteListener);
                progressDialog.show();
            }
        }).setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    /**
     * Undoes one level of state, checked in order: leave selection mode, else collapse the
     * create/upload bottom sheet, else go up one folder. Going up cuts at the last "/", so
     * "/webdav/syncs/docs/a" becomes "/webdav/syncs/docs". A path without "/" jumps to
     * "/webdav/syncs", and at that root nothing happens.
     */
    public void goBack() {

        if (isSelectionMode) {
            ((PositionCallback) getActivity()).onToolbarVisibilityChanged(View.VISIBLE);
            customContextualActionBar.setVisibility(View.GONE);
            // The footer was expanded and the list's bottom margin enlarged when selection
            // started, so both are reverted together.
            if (footerLayout.isFabExpanded()) {
                setBottomMargin(0);
                footerLayout.slideInFab();
            }
            if (selectedItems != null) {
                for (Item item : selectedItems) {
                    item.setSelect(false);
                }
                selectedCount = 0;
                selectedFolderCount = 0;
            }
            isSelectionMode = false;
            // adapter is never null here, because selection mode can only start from a long click
            // on a row the adapter created.
            adapter.setMultiSelectMode(false);
            setFabVisible(true);
        } else if (createFolderUploadFileBottomSheet.isFabExpanded()) {
            setBottomMargin(0);
            createFolderUploadFileBottomSheet.slideInFab();
        } else {
            if (!currentPath.equals("/webdav/syncs")) {
                if (currentPath.lastIndexOf("/") != -1)
                    currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                else {
                    currentPath = "/webdav/syncs";
                }
                refreshList();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    String methodName = data.getStringExtra("methodName");
                    if (methodName != null) {
                        invokeByName(methodName);
                    }
                } else {
                    getActivity().finish();
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    if (NetworkChecker.isConnected()) {
                        Uri uri = data.getData();
                        // The content Uri is turned into a filesystem path so a File can be built
                        // from it, and the path is checked against the folder's allowed media
                        // type.
                        String filePath = AbsouloteFilePathFinder.getPath(getActivity(), uri);
                        if (isValidUploadType(filePath)) {
                            final File file = new File(filePath);
                            if (fileManager == null)
                                fileManager = new FileManager(getActivity());
                            String itemPath;
                            // The remote path follows the same rule as folder creation: the bare
                            // name when currentPath is empty, otherwise appended with "/".
                            if (currentPath.length() == 0) {
                                itemPath = file.getName();
                            } else {
                                itemPath = currentPath + "/" + file.getName();
                            }
                            Item item;
                            // A picked directory is recorded as a collection of size 0, and a file
                            // with its byte length. Both get a content hash from FileManager and
                            // the current time as their times.
                            if (file.isDirectory()) {
                                item = new Item(-1, file.getName(), "",
                                        itemPath, ""
                                        , 0, true, null, fileManager.getHash(file), Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTime().toString());
                            } else {
                                item = new Item(-1, file.getName(), "",
                                        itemPath, ""
                                        , file.length(), false, null, fileManager.getHash(file), Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTime().toString());
                            }
                            // A final copy of item is needed because the anonymous dialog listener
                            // below can only capture final locals.
                            final Item temp = item;
                            // A new path starts the upload at once. An existing path asks for
                            // confirmation first, and then sends the identical intent.
                            if (!fileDatabase.itemExistsAtPath(item.getPath())) {
                                Intent serviceIntent = new Intent(getActivity(), TaskServices.class);
                                // Only index 0 is filled, following the key scheme of
                                // putTaskExtras, but with the real local file path in
                                // "localPath0".
                                serviceIntent.putExtra("taskType", TaskAction.UPLOAD.name());
                                serviceIntent.putExtra("item0", item);
                                serviceIntent.putExtra("localPath0", file.getPath());
                                serviceIntent.putExtra("itemCount", 1);
                                getActivity().startService(serviceIntent);
                            } else {
                                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.file_exsist_do_you_want_to_replace)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent serviceIntent = new Intent(getActivity(), TaskServices.class);
                                        serviceIntent.putExtra("taskType", TaskAction.UPLOAD.name());
                                        serviceIntent.putExtra("item0", temp);
                                        serviceIntent.putExtra("localPath0", file.getPath());
                                        serviceIntent.putExtra("itemCount", 1);
                                        getActivity().startService(serviceIntent);
                                    }
                                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                            }
                        }
                    } else {
                        CustomToast.show(getString(R.string.check_internet_connection));
                    }
                }
                break;
            case 6:
                refreshList();
                break;
            case 5:
                goBack();
                break;
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    refreshList();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the picked file against the folder it is going into. The image, video and music roots
     * are tested in that order and the first one contained in currentPath decides. A null MIME
     * type fails inside those roots. Any other path accepts every file. For example, a video
     * picked inside the image root shows the image toast and returns false.
     */
    private boolean isValidUploadType(String filePath) {
        String mimeType = AutoUploadUtils.getMimeType(filePath);
        if (currentPath.contains(AppInfoProvider.IMAGE_ROOT_PATH)) {
            if (mimeType != null && mimeType.contains("image")) {
                return true;
            }
            CustomToast.show(getString(R.string.upload_image_file));
            return false;

        } else if (currentPath.contains(AppInfoProvider.VIDEO_ROOT_PATH)) {
            if (mimeType != null && mimeType.contains("video")) {
                return true;
            }
            CustomToast.show(getString(R.string.upload_video_file));
            return false;
        } else if (currentPath.contains(AppInfoProvider.MUSIC_ROOT_PATH)) {
            if (mimeType != null && mimeType.contains("audio")) {
                return true;
            }
            CustomToast.show(getString(R.string.upload_audi_file));
            return false;
        } else

            return true;
    }

    // calls a public no-argument method of this fragment by its name
    private void invokeByName(String methodName) {
        // Class.getMethod finds only public methods that take no arguments, including inherited
        // ones. Each of the three failure types is logged and its message is shown as a toast.
        Method method = null;
        try {
            method = FragmentFileExplorer.class.getMethod(methodName);
            method.invoke(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            CustomToast.show(e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            CustomToast.show(e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            CustomToast.show(e.getMessage());
        }

    }

    /**
     * Shows which items an action failed on and offers a retry. A retry for copy or move reuses
     * extraParams as the destination path. Any other action is re-dispatched by method name, and
     * every retry reports back to the same actionCompleteListener.
     */
    private void showActionResultDialog(final ActionResultOnItem result) {
        new DialogUploadDownloadDeleteResult(getActivity(),
                result.getAction(),
                result.getOriginalItem(),
                result.getSuccessItemIndex(),
                result.getExtraParams(),
                new DialogUploadDownloadDeleteResult.RetryListener() {
                    @Override
                    public void onRetry(Action action, List<Item> items, Object extraParams) {
                        progressDialog.show();
                        if (action.getTitle() == R.string.copy) {
                            fileManager.copy(items, actionCompleteListener, extraParams.toString());
                        } else if (action.getTitle() == R.string.move) {
                            fileManager.move(items, actionCompleteListener, extraParams.toString());
                        } else {
                            fileManager.doActionOnItems(action.getMethodName(), items, actionCompleteListener);
                        }
                    }
                }

        ).show();
    }

    /**
     * displayedItems is cleared and refilled in place. Search mode filters by the host's search
     * text. The sort menu sets MyApplication.sortByDate true for date order and false for
     * alphabetic order.
     */
    public void refreshList() {
        // Does nothing while detached, so calls from late broadcasts or callbacks are ignored.
        if (isAdded()) {
            updateTitle();
            if (displayedItems == null) {
                displayedItems = new ArrayList<>();
            } else {
                displayedItems.clear();
            }
            // While the host's search is open, matches from the database are shown whole, without
            // paging, and the empty-result label reflects the count.
            if (((BaseActivity) getActivity()).searchOpen) {
                displayedItems.addAll(fileDatabase.getItems(currentPath, ((BaseActivity) getActivity()).getSearchText(), MyApplication.sortByDate));
                if (displayedItems.size() == 0)
                    txtSearchEmptyResult.setVisibility(View.VISIBLE);
                else
                    txtSearchEmptyResult.setVisibility(View.GONE);
                setupAdapter(displayedItems, itemClickListener, cancelListener);

            } else {
                displayedItems.addAll(fileDatabase.listItems(currentPath, MyApplication.sortByDate));
                // Example: 120 items with pageNumber 1 show items 0 to 19, and pageNumber becomes
                // 2, so the next refresh shows items 0 to 39, until all are shown.
                if (displayedItems.size() <= 50) {
                    setupAdapter(displayedItems, itemClickListener, cancelListener);
                } else {
                    // large folders grow by one page of 20 items at a time, from the first item, so
                    // a row's position is also its index in displayedItems
                    setupAdapter(displayedItems.subList(0, Math.min(pageNumber * 20, displayedItems.size())), itemClickListener, cancelListener);
                    pageNumber++;
                }
            }
        }
    }

    @Override
    public void onCreateFolder() {
        setBottomMargin(0);
        createFolderUploadFileBottomSheet.slideInFab();
        showCreateFolderDialog();
    }

    @Override
    public void onUploadFile() {
        pendingOpen = false;
        setBottomMargin(0);
        createFolderUploadFileBottomSheet.slideInFab();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED ||
                    getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_DENIED) {
                String[] permissions = new String[2];
                permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
                permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                requestPermissions(permissions, 7);
            } else {
                startActivityForResult(Intent.createChooser(createFileChooserIntent(), "Select file"), 4);
            }
        } else {
            startActivityForResult(Intent.createChooser(createFileChooserIntent(), "Select file"), 4);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every grant must be positive. An empty results array leaves gotPermission true.
        boolean gotPermission = true;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                gotPermission = false;
                break;
            }
        }
        if (gotPermission) {
            if (requestCode == 7) {
                // Below KitKat the chooser is limited to images with a plain ACTION_GET_CONTENT,
                // because the EXTRA_MIME_TYPES filter set by createFileChooserIntent needs KitKat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = Intent.createChooser(createFileChooserIntent(), "Select file");
                    startActivityForResult(intent, 4);

                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select file"), 4);
                }
            }
        }
    }

    /**
     * The adapter is created and attached once. Later calls only swap its list and notify it, so
     * the listener arguments matter only on the first call.
     */
    private void setupAdapter(List<Item> itemList, View.OnClickListener itemClickListener, View.OnClickListener cancelClickListener) {
        if (adapter == null) {
            adapter = new FileExplorerAdapter(itemList, itemClickListener, cancelClickListener, rowClickListener, rowLongClickListener, fileDatabase);
            lstRootFile.setAdapter(adapter);
        } else {
            adapter.setItems(itemList);
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row tag holds the position as text. It is kept in selectedPosition so that
            // onActionSelected mode 1 can find the same item after the dialog returns.
            selectedPosition = Integer.parseInt(view.getTag().toString());
            Log.i("TAGTAGATAGT", selectedPosition + " " + displayedItems.size());
            // The dialog gets the same action list that onActionSelected rebuilds, together with
            // mode 1 and the item's title.
            DialogActionOnFilesFolder dialog = new DialogActionOnFilesFolder(getActivity(), ActionListFactory.getActionList(displayedItems.get(Integer.parseInt(view.getTag().toString()))), 1, displayedItems.get(Integer.parseInt(view.getTag().toString())).getTitle(), FragmentFileExplorer.this, false);
            dialog.show((getActivity()).getSupportFragmentManager(), "");
        }
    };


    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TaskServices taskServices;
            // The host must be MainActivity or SubFolderActivity, because the running TaskServices
            // is obtained from one of the two.
            if (getActivity() instanceof MainActivity)
                taskServices = ((MainActivity) getActivity()).getTaskService();
            else
                taskServices = ((SubFolderActivity) getActivity()).getTaskService();
            if (taskServices != null) {
                SyncDatabase fileDatabase = SyncDatabase.getInstance(getActivity());
                // Looks up the pending DOWNLOAD task for the row's path, deletes its database
                // record and cancels it in the service by id, then refreshes the row.
                TaskRecord tmp = fileDatabase.getPendingTask(displayedItems.get(Integer.parseInt(view.getTag().toString())).getPath(), TaskAction.DOWNLOAD.name(), false);
                fileDatabase.deleteTask(tmp, false);
                taskServices.cancelTask(tmp.getId());
                refreshList();
            } else {
                CustomToast.show(getString(R.string.error_when_cancel));
            }
        }
    };

    public boolean isStateChanged() {
        // True in each of the cases where goBack has something to undo: selection mode, an
        // expanded bottom sheet, or a path other than the starting one.
        return isSelectionMode || (createFolderUploadFileBottomSheet.isFabExpanded() || !currentPath.equals(initialPath));
    }

    public void search(String text) {
        // Expects displayedItems to exist already, which it does once refreshList has run in
        // onCreateView. Search results are shown unpaged.
        displayedItems.clear();
        displayedItems.addAll(fileDatabase.getItems(currentPath, text, MyApplication.sortByDate));
        if (displayedItems.size() == 0)
            txtSearchEmptyResult.setVisibility(View.VISIBLE);
        else
            txtSearchEmptyResult.setVisibility(View.GONE);
        setupAdapter(displayedItems, itemClickListener, cancelListener);
    }

    public void clearSearch() {
        // Only acts while a search is open. It resets the host's search and shows the full,
        // unpaged listing of currentPath again.
        if (((BaseActivity) getActivity()).searchOpen) {
            ((BaseActivity) getActivity()).resetSearch();
            displayedItems.clear();
            displayedItems.addAll(fileDatabase.listItems(currentPath, MyApplication.sortByDate));
            setupAdapter(displayedItems, itemClickListener, cancelListener);
            txtSearchEmptyResult.setVisibility(View.GONE);
        }
    }

    public void setBottomMargin(int margin) {
        Log.i("TAGTAGTAGATGATAGA", margin + "");
        // Replaces the list's layout params with new full-size RelativeLayout params, so any other
        // layout rules the view had are dropped. Callers pass footerHeight in selection mode and 0
        // otherwise.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, margin);
        swipeRefreshLayout.setLayoutParams(params);
    }

    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = Integer.parseInt(view.getTag().toString());
            // In selection mode a tap toggles the row. The counters and selectedItems are updated
            // against the old flag before it is flipped, and the title shows the count, or the app
            // name when it reaches zero.
            if (isSelectionMode) {
                pendingOpen = false;
                if (!displayedItems.get(position).isSelect()) {
                    selectedCount++;
                    selectedItems.add(displayedItems.get(position));
                    if (displayedItems.get(position).isCollection())
                        selectedFolderCount++;
                } else {
                    selectedCount--;
                    selectedItems.remove(displayedItems.get(position));
                    if (displayedItems.get(position).isCollection())
                        selectedFolderCount--;
                }
                displayedItems.get(position).setSelect(!displayedItems.get(position).isSelect());
                adapter.notifyDataSetChanged();

                if (selectedCount > 0) {
                    customContextualActionBar.setTitle(selectedCount + " " + getString(R.string.selected));
                } else {
                    customContextualActionBar.setTitle(getString(R.string.app_name));
                }

            } else {
                // A folder tap appends its title to currentPath. With showSubFolder it reloads in
                // place and fetches behind the cached list, or with a blocking dialog when the
                // cache is empty. Without it, a SubFolderActivity is opened at the new path.
                if (displayedItems.get(position).isCollection()) {
                    pendingOpen = false;
                    updateTitle();
                    if (currentPath.length() == 0) {
                        currentPath += displayedItems.get(position).getTitle();
                    } else {
                        currentPath += "/" + displayedItems.get(position).getTitle();
                    }
                    if (showSubFolder) {
                        try {
                            refreshList();
                            fetchRemoteList(displayedItems.size() == 0, false);
                        } catch (Exception ex) {
                            CustomToast.show(ex.getMessage());
                        }
                    } else {
                        startActivityForResult(SubFolderActivity.createIntent(getActivity(), currentPath), 5);
                    }
                } else {
                    // The local copy is found by mapping "/webdav/" in the remote path to
                    // SDCARD_PATH. pendingOpen becomes true only if that copy exists and it was
                    // not already set; otherwise it is cleared. openItem runs either way.
                    File file = new File(displayedItems.get(position).getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH));
                    if (file.exists() && !pendingOpen) {
                        pendingOpen = true;
                    } else {
                        pendingOpen = false;
                    }
                    openItem(displayedItems.get(position));
                }
            }
        }
    };

    private View.OnLongClickListener rowLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // A long click starts selection mode with this row as the only selection. The event is
            // consumed with true. In selection mode the long click returns false and is not
            // consumed.
            int position = Integer.parseInt(view.getTag().toString());
            if (!isSelectionMode) {
                setFabVisible(false);
                customContextualActionBar.setVisibility(View.VISIBLE);
                ((PositionCallback) getActivity()).onToolbarVisibilityChanged(View.GONE);
                // selectedCount is set directly, but selectedFolderCount is incremented, so it
                // depends on goBack having reset it to zero when the previous selection ended.
                selectedCount = 1;
                if (selectedItems != null) {
                    selectedItems.clear();
                }
                displayedItems.get(position).setSelect(true);
                selectedItems.add(displayedItems.get(position));
                if (displayedItems.get(position).isCollection())
                    selectedFolderCount++;
                isSelectionMode = true;
                adapter.setMultiSelectMode(true);
                // The bottom action footer is expanded, and the list gets a bottom margin of the
                // height measured in onCreateView so it is not covered.
                footerLayout.expandFab();
                setBottomMargin(footerHeight);
                if (selectedCount > 0) {
                    customContextualActionBar.setTitle(selectedCount + " " + getString(R.string.selected));
                } else {
                    customContextualActionBar.setTitle(getString(R.string.app_name));
                }
                return true;
            }
            return false;
        }
    };

    private CustomContextualActionBar.ContextualActionListener contextualActionListener = new CustomContextualActionBar.ContextualActionListener() {
        @Override
        public void onSelectAll() {
            // Rebuilds the selection from scratch over every item in displayedItems, including
            // rows of a large folder that paging has not shown yet.
            selectedCount = 0;
            selectedFolderCount = 0;
            selectedItems.clear();
            for (int i = 0; i < displayedItems.size(); i++) {
                displayedItems.get(i).setSelect(true);
                selectedCount++;
                selectedItems.add(displayedItems.get(i));
                if (displayedItems.get(i).isCollection())
                    selectedFolderCount++;
            }
            if (selectedCount > 0) {
                customContextualActionBar.setTitle(selectedCount + " " + getString(R.string.selected));
            } else {
                customContextualActionBar.setTitle(getString(R.string.app_name));
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDeselectAll() {
            for (int i = 0; i < displayedItems.size(); i++) {
                displayedItems.get(i).setSelect(false);
                // Counters are decremented only while above zero, so deselecting items that were
                // never selected cannot drive them negative.
                if (selectedCount > 0)
                    selectedCount--;
                selectedItems.remove(displayedItems.get(i));
                if (displayedItems.get(i).isCollection() && selectedFolderCount > 0)
                    selectedFolderCount--;
            }
            if (selectedCount > 0) {
                customContextualActionBar.setTitle(selectedCount + " " + getString(R.string.selected));
            } else {
                customContextualActionBar.setTitle(getString(R.string.app_name));
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onBack() {
            goBack();
        }

        // The contextual bar's refresh action also just leaves selection mode.
        @Override
        public void onRefresh() {
            goBack();
        }
    };

    private CustomMultiSelectToolbarBottom.MultiSelectActionListener multiSelectListener = new CustomMultiSelectToolbarBottom.MultiSelectActionListener() {
        @Override
        public void onCopy() {
            // fileManager is created before the copy dialog opens, because showCopyDialog does not
            // create it itself.
            if (selectedItems.size() > 0) {
                if (fileManager == null) {
                    fileManager = new FileManager(getActivity());
                }
                showCopyDialog(selectedItems);
                goBack();
            } else {
                CustomToast.show(getString(R.string.any_file_folder_select));
            }
        }

        @Override
        public void onDelete() {
            pendingOpen = false;
            if (selectedItems.size() > 0) {
                goBack();
                showDeleteConfirm(selectedItems);
            } else {
                CustomToast.show(getString(R.string.any_file_folder_select));
            }
        }

        @Override
        public void onMoreAction() {
            pendingOpen = false;
            if (selectedItems.size() > 0) {
                // Mode 2 makes onActionSelected work on selectedItems. The title reports folders
                // and files separately; for example, 5 selected with 2 folders gives 2 folders and
                // 3 files.
                DialogActionOnFilesFolder dialog = new DialogActionOnFilesFolder(getActivity(), (selectedFolderCount == 0 ?
                        ActionListFactory.getActionOnMultipleFile(selectedCount, selectedItems) :
                        ActionListFactory.getActionOnMultipleFolder(selectedCount, selectedItems)),
                        2, selectedFolderCount + " " + getString(R.string.folder_selected) + "," + (selectedCount - selectedFolderCount) + " " + getString(R.string.file_selected), FragmentFileExplorer.this, true);
                dialog.show(getActivity().getSupportFragmentManager(), "");
            } else {
                CustomToast.show(getString(R.string.any_file_folder_select));

            }
        }

        @Override
        public void onDownload() {
            pendingOpen = false;
            if (selectedItems.size() > 0) {
                if (NetworkChecker.isConnected()) {
                    Intent taskIntent = new Intent(getActivity(), RecentActivity.class);
                    // With any folder selected, the download goes through the size confirmation
                    // and RecentActivity. Here state[0] is the number of selected entries, not the
                    // files inside them, while state[1] sums folder stats and file sizes. Files
                    // alone go straight to TaskServices. In both cases "doNothing" prevents
                    // auto-open.
                    if (selectedFolderCount > 0) {
                        putTaskExtras(taskIntent, TaskAction.DOWNLOAD, "doNothing", selectedItems);
                        long[] state = new long[2];
                        for (Item tmp : selectedItems) {
                            if (tmp.isCollection()) {
                                long[] result = fileDatabase.getFolderStats(tmp.getPath());
                                state[1] += result[1];
                            } else {
                                state[1] += tmp.getSize();
                            }
                        }
                        state[0] = selectedItems.size();
                        showDownloadConfirmDialog(taskIntent, state);
                    } else {
                        Intent i = new Intent(getActivity(), TaskServices.class);
                        putTaskExtras(i, TaskAction.DOWNLOAD, "doNothing", selectedItems);
                        getActivity().startService(i);
                    }
                    goBack();
                } else {
                    CustomToast.show(getString(R.string.check_internet_connection));
                }
            } else {
                CustomToast.show(getString(R.string.any_file_folder_select));
            }
        }
    };

    private View.OnClickListener sortOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The popup is dismissed first. The title entry opens the create/upload sheet, and the
            // sort entries set the global sort flag and rebuild the list in that order.
            sortPopup.dismiss();
            switch (view.getId()) {
                case R.id.txtMenuTitle:
                    createFolderUploadFileBottomSheet.expandFab();
                    break;
                case R.id.txtMenuSortDate:
                    MyApplication.sortByDate = true;
                    refreshList();
                    break;
                case R.id.txtMenuSortAlphabetic:
                    MyApplication.sortByDate = false;
                    refreshList();
                    break;
            }
        }
    };

    private View.OnClickListener sortMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A new popup is built on each tap. Its entries all report to sortOptionClickListener,
            // and it is anchored below the host's menu image.
            sortPopup = new PopupWindow(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View ll = inflater.inflate(R.layout.main_popup_menu, null);
            ll.findViewById(R.id.txtMenuTitle).setOnClickListener(sortOptionClickListener);
            ll.findViewById(R.id.txtMenuSortDate).setOnClickListener(sortOptionClickListener);
            ll.findViewById(R.id.txtMenuSortAlphabetic).setOnClickListener(sortOptionClickListener);

            sortPopup.setFocusable(true);
            sortPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            sortPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            sortPopup.setContentView(ll);
            sortPopup.showAsDropDown(((BaseActivity) getActivity()).getPopupMenuImage());
        }
    };

    private FileManager.OnActionComplete actionCompleteListener = new FileManager.OnActionComplete() {
        @Override
        public void onSuccess(int action, Object modifiedItem) {
            if (isAdded()) {
                progressDialog.dismiss();
                switch (action) {
                    case R.string.create_new_folder:
                        fileDatabase.saveItem((Item) modifiedItem);
                        refreshList();
                        break;
                    case R.string.delete:
                        // Only items the server reports as deleted are removed from the database,
                        // so entries that failed stay visible.
                        if (((ActionResultOnItem) modifiedItem).getSuccessItemList() != null) {
                            fileDatabase.deleteItems(((ActionResultOnItem) modifiedItem).getSuccessItemList());
                        }
                        refreshList();
                        break;
                    case R.string.copy:
                        List<Item> copied = (((ActionResultOnItem) modifiedItem).getSuccessItemList());
                        for (int i = 0; i < copied.size(); i++) {
                            // Each copied item's record is updated with a path built from the
                            // current folder and its title, through renameItemAndChildren, so
                            // folder contents follow.
                            fileDatabase.renameItemAndChildren(currentPath + "/" + copied.get(i).getTitle(), copied.get(i));

                        }
                        refreshList();
                        CustomToast.show(getString(R.string.file_copy_success));
                        break;
                    case R.string.move:
                        List<Item> moved = (((ActionResultOnItem) modifiedItem).getSuccessItemList());
                        for (int i = 0; i < moved.size(); i++) {
                            Log.i("MOVEMOVE", currentPath + "/" + moved.get(i).getTitle() + " " + moved.get(i).getPath());
                            // Each moved item's stored path is rewritten with renamePathPrefix,
                            // using currentPath + "/" + title as the path argument.
                            fileDatabase.renamePathPrefix(currentPath + "/" + moved.get(i).getTitle(), moved.get(i));
                        }
                        refreshList();
                        break;
                    case R.string.rename:
                        fileDatabase.renameItem((RenameResult) modifiedItem);
                        // After the database update, the local copy in the SD card mirror, if
                        // there is one, is renamed within the same parent directory.
                        File file = new File(((RenameResult) modifiedItem).getItem().getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH));
                        if (file.exists()) {
                            file.renameTo(new File(file.getParentFile(), ((RenameResult) modifiedItem).getNewName()));
                        }
                        refreshList();
                        break;
                    case R.string.downlaod:
                        List<Item> itemList = (List<Item>) modifiedItem;
                        // A single finished download is opened through fileManager.open. Several
                        // only produce a completion toast.
                        if (itemList.size() == 1)
                            fileManager.open(itemList, actionCompleteListener);
                        else
                            CustomToast.show(getString(R.string.files_downloading_complete));
                        break;
                    // These actions change nothing that the list shows, so no refresh is needed.
                    case R.string.export:
                    case R.string.check_file_exsist:
                    case R.string.openWith:
                        break;
                    case R.string.upload_file:
                        Item item = (Item) modifiedItem;
                        fileDatabase.saveItem(item);
                        refreshList();
                        break;
                    default:
                        // Any other action shows its result's text as a toast.
                        CustomToast.show(modifiedItem.toString());
                        break;
                }
            }
        }

        @Override
        public void failed(Object error) {
            if (isAdded()) {
                progressDialog.dismiss();
                if (error instanceof ActionResultOnItem) {
                    showActionResultDialog((ActionResultOnItem) error);
                    ErrorHandler.handleError(new Exception(((ActionResultOnItem) error).getMessage()), (BaseActivity) getActivity());
                } else {
                    ErrorHandler.handleError(new Exception(error.toString().trim()), (BaseActivity) getActivity());
                }
            }
        }

        @Override
        public void progress(long progress) {
            Log.i("PROGRESSPROGRESS", progress + "");
        }
    };

    private void showMessageDialog(String message) {
        new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(R.string.khoob, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
        getActivity().registerReceiver(taskReceiver, new IntentFilter("taskServices"));
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("newTaskAddToDatabase"));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            getActivity().unregisterReceiver(taskReceiver);
            getActivity().unregisterReceiver(refreshReceiver);
            pendingOpen = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registered for "taskServices". Every broadcast refreshes the list. An item is opened only
     * for a COMPLETE task created by this class whose after-complete action is "open", and only
     * while pendingOpen is set. Any exception, such as missing extras, is logged and dropped.
     */
    private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("TAGTAGTAG", "reciever");
            try {
                refreshList();
                TaskRecord task = (TaskRecord) intent.getExtras().get("task");
                if (task != null && intent.getExtras().getInt("taskStatus") == TaskState.COMPLETE.getCode() && task.getCreatorClassName().equals(FragmentFileExplorer.class.getName())) {
                    if (task.getActionAfterComplete().equals("open")) {
                        if (pendingOpen) {
                            openItem(task);
                            pendingOpen = false;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Registered for "newTaskAddToDatabase". Every broadcast rebuilds the list so new task states
     * show on the rows.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    /**
     * Opens an item from its local mirror path, where "/webdav/" in the remote path is replaced by
     * SDCARD_PATH. An existing file that is not image, video or audio is handed to another app
     * with ACTION_VIEW and a MIME type guessed from its extension, and a toast appears if no app
     * can take it. Media files, and items with no local copy, open in FilePreviewActivity.
     */
    public void openItem(Item file) {
        final File newFile = new File(file.getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH));
        Uri uriPath = Uri.fromFile(newFile);
        if (newFile.exists()) {
            if (!file.getType().contains("image") && !file.getType().contains("video") && !file.getType().contains("audio")) {
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(newFile.getPath()));
                newIntent.setDataAndType(uriPath, mimeType);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(newIntent);
                } catch (ActivityNotFoundException e) {
                    CustomToast.show(getString(R.string.application_not_found));
                }
            } else {
                startActivity(FilePreviewActivity.createIntent(getActivity(), file, FragmentFileExplorer.class.getName()));
            }
        } else {
            startActivity(FilePreviewActivity.createIntent(getActivity(), file, FragmentFileExplorer.class.getName()));
        }

    }

    /**
     * Hiding removes the scroll behavior before the button is gone. Showing attaches a new
     * FABScrollBehavior. requestLayout applies the changed params.
     */
    private void setFabVisible(boolean isVisible) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fabAddFile.getLayoutParams();
        if (!isVisible) {
            params.setBehavior(null);
            fabAddFile.requestLayout();
            fabAddFile.setVisibility(View.GONE);
        } else {
            params.setBehavior(new FABScrollBehavior());
            fabAddFile.requestLayout();
            fabAddFile.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Limits the picker to the folder's media type, testing the roots in the same order as
     * isValidUploadType so that picking and checking agree. Outside those roots, images, video,
     * audio and application files are offered. EXTRA_MIME_TYPES narrows what pickers show beyond
     * the single type.
     */
    public Intent createFileChooserIntent() {
        Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
        mediaChooser.addCategory(Intent.CATEGORY_OPENABLE);
        if (currentPath.contains(AppInfoProvider.IMAGE_ROOT_PATH)) {
            mediaChooser.setType("image/*");
            mediaChooser.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
        } else if (currentPath.contains(AppInfoProvider.VIDEO_ROOT_PATH)) {
            mediaChooser.setType("video/*");
            mediaChooser.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*"});
        } else if (currentPath.contains(AppInfoProvider.MUSIC_ROOT_PATH)) {
            mediaChooser.setType("audio/*");
            mediaChooser.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/*"});
        } else {
            mediaChooser.setType("*/*");
            mediaChooser.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*", "application/*", "audio/*"});
        }
        return mediaChooser;
    }

    /**
     * In a SubFolderActivity, the path below "/webdav/syncs" is split on "/". The last segment
     * becomes the title and the one before becomes the parent name, with "/" when that segment is
     * empty. For example, "/webdav/syncs/docs/work" gives parent "docs" and title "work". At the
     * root only one segment remains, so nothing is set. Other hosts always show "/".
     */
    private void updateTitle() {
        if (getActivity() instanceof SubFolderActivity) {
            String tmpPath = currentPath.replace("/webdav/syncs", "");
            String[] cp = tmpPath.split("/");
            if (cp.length >= 2) {
                if (cp[cp.length - 2].length() > 0) {
                    ((BaseActivity) getActivity()).setParentFolderName(cp[cp.length - 2]);
                } else {
                    ((BaseActivity) getActivity()).setParentFolderName("/");
                }
                ((BaseActivity) getActivity()).setTitle(cp[cp.length - 1]);
            }
        } else {
            ((BaseActivity) getActivity()).setTitle("/");
        }
    }
}
