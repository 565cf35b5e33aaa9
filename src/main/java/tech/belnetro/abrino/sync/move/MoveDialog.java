/*
 * Lets the user pick a destination folder for one or more items, browsing folders inside a dialog
 * sized to 90% of the screen. Each folder is first filled from the local SyncDatabase cache by
 * loadItems, then refreshed from the server by loadRemoteItems, which replaces that path's cached
 * rows and reloads the list. currentPath is the shared state: a row tap appends a name, Back
 * strips the last segment down to /webdav/syncs, and OK hands the path with the selected items to
 * the PickerCallback. A panel creates new folders through FileManager and caches each one after
 * the server call succeeds.
 */
package tech.belnetro.abrino.sync.move;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.ActionResultOnItem;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.touch.RecyclerTouchListener;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.general.utils.FileManager;
import tech.belnetro.abrino.sync.general.utils.LogWriter;
import tech.belnetro.abrino.sync.move.adapter.MoveActionAdapter;
import tech.belnetro.scs_sdk.network.SyncRequester;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;
import tech.belnetro.scs_sdk.model.RemoteFileInfo;

public class MoveDialog extends Dialog implements RecyclerTouchListener.TouchActionListener {


    /**
     * Backs the adapter and stays null until the first loadItems, so loadItems must run before any
     * code reads items.size().
     */
    List<Item> items;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.imgSort)
    ImageView imgSort;
    @BindView(R.id.txtTitle)
    TextView txtPath;
    @BindView(R.id.txtOk)
    TextView txtOk;
    @BindView(R.id.txtCancel)
    TextView txtCancel;
    @BindView(R.id.rclListOfItem)
    RecyclerView rclItemList;
    @BindView(R.id.linTryAgain)
    LinearLayout linTryAgain;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.relCreateFolder)
    RelativeLayout relCreateFolder;
    @BindView(R.id.imgCreateFolder)
    ImageView imgCreateFolder;
    @BindView(R.id.imgCreateNewFolder)
    ImageView imgPlusFolder;
    @BindView(R.id.imgCancelCreateFolder)
    ImageView imgCancelCreateFolder;
    @BindView(R.id.addFolderProgress)
    ProgressBar createFolderProgress;
    @BindView(R.id.edtFolderName)
    EditText edtFolderName;

    /**
     * Holds the folder now shown; it is built by appending "/" and a row title, and is compared
     * against /webdav/syncs as the root.
     */
    String currentPath;
    PickerCallback pickerCallback;
    SyncDatabase itemCache;
    /**
     * Holds the items being moved; each listing is loaded through loadItemsExcluding with this
     * list.
     */
    List<Item> selectedItems;
    /**
     * Created lazily, the first time a folder is created.
     */
    FileManager fileManager;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };


    /**
     * OK calls onPathConfirmed and Cancel calls onCancelled, each followed by dismiss. Back at the
     * root closes the dialog without calling either one.
     */
    public interface PickerCallback {
        void onPathConfirmed(List<Item> selectedItems, String pathConfirmed);

        void onCancelled();
    }

    /**
     * Wraps a single item in a new list so that both constructors leave the same state.
     */
    public MoveDialog(Context context, String currentPath, PickerCallback pickerCallback, Item selectedItem) {

        super(context, R.style.Theme_Dialog);
        this.currentPath = currentPath;
        itemCache = SyncDatabase.getInstance(getContext());
        this.pickerCallback = pickerCallback;
        selectedItems = new ArrayList<>();
        selectedItems.add(selectedItem);

    }


    /**
     * Copies the caller's list into a new ArrayList, so later adds or removes on the caller's list
     * do not change it.
     */
    public MoveDialog(Context context, String currentPath, PickerCallback pickerCallback, List<Item> selectedItems) {

        super(context, R.style.Theme_Dialog);
        this.currentPath = currentPath;
        itemCache = SyncDatabase.getInstance(getContext());
        this.pickerCallback = pickerCallback;
        this.selectedItems = new ArrayList<>();
        this.selectedItems.addAll(selectedItems);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_move_path_picker);
        ButterKnife.bind(this);


        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        // For a 1080×1920 screen this gives a window of 972×1728 pixels.
        int scaledHeight = (int) (dm.heightPixels * 0.9);
        int scaledWidth = (int) (dm.widthPixels * 0.9);

        getWindow().setLayout(scaledWidth, scaledHeight);


        rclItemList.setLayoutManager(new LinearLayoutManager(getContext()));
        rclItemList.addOnItemTouchListener(new RecyclerTouchListener(getContext(), this));
        imgBack.setOnClickListener(backClickListener);


        updatePathText();

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerCallback.onCancelled();
                dismiss();
            }
        });

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerCallback.onPathConfirmed(selectedItems, currentPath);
                dismiss();
            }
        });

        linTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry shows the loader only if nothing is cached for this folder.
                loadRemoteItems(items.size() == 0);
            }
        });

        imgPlusFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                relCreateFolder.setVisibility(View.VISIBLE);
            }
        });

        imgCancelCreateFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtFolderName.setText("");
                relCreateFolder.setVisibility(View.GONE);
            }
        });

        imgCreateFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtFolderName.getText().length() > 0) {
                    // For example, currentPath "/webdav/syncs/docs" and name "new" give
                    // "/webdav/syncs/docs/new/", with a trailing slash. If the cache already has
                    // that path, the click does nothing.
                    String path = currentPath + "/" + edtFolderName.getText().toString() + "/";

                    if (!itemCache.itemExistsAtPath(path)) {
                        createFolderProgress.setVisibility(View.VISIBLE);
                        imgCancelCreateFolder.setVisibility(View.GONE);
                        imgCreateFolder.setVisibility(View.GONE);

                        if (fileManager == null)
                            fileManager = new FileManager(getContext());

                        // Uses the same argument layout as the Item built in loadRemoteItems,
                        // where the seventh value comes from getIsCollection; the id is -1 and the
                        // size is 0.
                        final Item folder = new Item(
                                -1,
                                edtFolderName.getText().toString(),
                                "",
                                path,
                                "",
                                0L,
                                true,
                                null,
                                "",
                                Calendar.getInstance().getTimeInMillis(),
                                Calendar.getInstance().getTime().toString());

                        fileManager.createFolder(folder, new FileManager.OnActionComplete() {
                            @Override
                            public void progress(long progress) {

                            }

                            @Override
                            public void onSuccess(int action, Object result) {
                                createFolderProgress.setVisibility(View.GONE);
                                imgCancelCreateFolder.setVisibility(View.VISIBLE);
                                imgCreateFolder.setVisibility(View.VISIBLE);
                                edtFolderName.setText("");
                                relCreateFolder.setVisibility(View.GONE);
                                // The folder is cached only after the server reports success;
                                // loadItems then redraws the list from the cache.
                                itemCache.saveItem(folder);
                                loadItems();
                            }

                            @Override
                            public void failed(Object errorObject) {
                                createFolderProgress.setVisibility(View.GONE);
                                imgCancelCreateFolder.setVisibility(View.VISIBLE);
                                imgCreateFolder.setVisibility(View.VISIBLE);
                                // A 405 error adds a name-clash toast.
                                if (errorObject.toString().trim().equals("405"))
                                    CustomToast.show(getContext().getString(R.string.file_with_same_name_exsist));
                                // The raw error text is shown in every failure, after the
                                // name-clash toast in the 405 case.
                                CustomToast.show(errorObject.toString());
                            }
                        }, path);
                    }
                }
            }
        });

        loadItems();

        // Hides the main loader first; the remote load shows it again only when the cache gave no
        // rows for this folder.
        progressBar.setVisibility(View.GONE);
        loadRemoteItems(items.size() == 0);

    }

    private void loadItems() {
        if (items == null)
            items = new ArrayList<>();
        else
            items.clear();


        // Rebuilds the list and creates a new adapter on every load.
        items.addAll(itemCache.loadItemsExcluding(currentPath, selectedItems));
        MoveActionAdapter adapter = new MoveActionAdapter(items);
        rclItemList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // An empty path gets no leading slash; for example "/webdav/syncs" plus "Photos" gives
        // "/webdav/syncs/Photos".
        if (currentPath.length() == 0) {
            currentPath = currentPath + items.get(position).getTitle();
        } else {
            currentPath = currentPath + "/" + items.get(position).getTitle();
        }
        updatePathText();
        loadItems();

        loadRemoteItems(items.size() == 0);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }


    @Override
    public void onBackPressed() {
        // Example: "/webdav/syncs/a/b" becomes "/webdav/syncs/a". A path with no slash resets to
        // the root, and Back at the root closes the dialog. The retry and loader views of the old
        // folder are hidden.
        if (!currentPath.equals("/webdav/syncs")) {

            if (currentPath.lastIndexOf("/") != -1)
                currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
            else
                currentPath = "/webdav/syncs";

            updatePathText();
            loadItems();
            linTryAgain.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    private void updatePathText() {
        // Example: "/webdav/syncs/a/b/c/d" becomes "/a/b/c/d", which splits into ["", "a", "b",
        // "c", "d"]. Its length 5 is over 3, so the label shows "/a/.../d". The root strips to ""
        // and is shown as "/".
        txtPath.setText(currentPath.replace("/webdav/syncs", ""));

        if (txtPath.getText().length() == 0) {
            txtPath.setText("/");
        } else {
            String breakPath[] = txtPath.getText().toString().split("/");

            if (breakPath.length > 3)
                txtPath.setText(breakPath[0] + "/" + breakPath[1] + "/.../" + breakPath[breakPath.length - 1]);
        }


    }

    /**
     * showLoading is true only when the cache had nothing for this folder. Only in that case does
     * a failure show the retry row; otherwise the cached list stays on screen.
     */
    public void loadRemoteItems(final boolean showLoading) {
        if (NetworkChecker.isConnected()) {

            LogWriter.writeLog(" start read :" + Calendar.getInstance().getTimeInMillis());
            if (showLoading)
                progressBar.setVisibility(View.VISIBLE);

            SyncRequester.getInstance(MyApplication.getInstance().getScsClient()).listFolder(currentPath, 1, new RequestListener() {
                @Override
                public void onRequestSucceed(Result result) {
                    progressBar.setVisibility(View.GONE);
                    linTryAgain.setVisibility(View.GONE);
                    imgPlusFolder.setVisibility(View.VISIBLE);
                    List<RemoteFileInfo> remoteFileInfoList = (List<RemoteFileInfo>) result.getValue();
                    // Removes the cached rows for currentPath before saving the server's list, so
                    // entries gone from the server drop out. On a null or empty result the rows
                    // are still removed, but the list on screen is not reloaded.
                    itemCache.deleteItemsByPath(currentPath);

                    if (remoteFileInfoList != null && remoteFileInfoList.size() > 0) {
                        // Starts at index 1, so the entry at index 0 is never saved.
                        for (int i = 1; i < remoteFileInfoList.size(); i++) {

                            // A missing size counts as 0. Otherwise the size text goes through
                            // Long.parseLong, so it must be a number.
                            Item item = new Item(
                                    -1,
                                    remoteFileInfoList.get(i).getName(),
                                    remoteFileInfoList.get(i).getContentType(),
                                    remoteFileInfoList.get(i).getPath(),
                                    "",
                                    remoteFileInfoList.get(i).getContentLength() != null ? Long.parseLong(remoteFileInfoList.get(i).getContentLength()) : 0L,

                                    Boolean.parseBoolean(remoteFileInfoList.get(i).getIsCollection()),
                                    null,
                                    remoteFileInfoList.get(i).getSha1(),
                                    parseTimestamp(remoteFileInfoList.get(i).getCreationDate()),   // time in millis
                                    remoteFileInfoList.get(i).getLastModified()
                            );

                            itemCache.saveItem(item);

                        }
                        loadItems();

                    }


                }

                @Override
                public void onRequestFailed(int statusCode) {
                    if (showLoading) {
                        progressBar.setVisibility(View.GONE);
                        linTryAgain.setVisibility(View.VISIBLE);
                        imgPlusFolder.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            if (showLoading) {
                linTryAgain.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                imgPlusFolder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The pattern matches a literal 'Z' and parses in the device's default time zone. Any text
     * that fails to parse returns 0.
     */
    private long parseTimestamp(String date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        long millis = 0;
        try {
            Date parsedDate = df.parse(date);
            millis = parsedDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return millis;

    }
}
