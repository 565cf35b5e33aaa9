/*
 * Caches a remote folder tree in an SQLite items table whose paths carry a "/webdav/" prefix. It
 * also stores two identically shaped transfer queues (Tasks and autoUploadTasks), app
 * notifications and auto-upload folder settings. The folder-listing methods decode the requested
 * folder, strip the prefix, end it with a slash and match rows by testing folder path plus title
 * against each stored path with LIKE, so folder rows (stored with a trailing slash) and file rows
 * come from separate queries. Most methods reassign the shared database field before use;
 * loadFiles, loadFolders, saveItem, clearItems and replaceItems close it when done. Rows are read
 * by column position, so the column order in onCreate must match every cursor read.
 */
package tech.belnetro.abrino.sync.general.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.general.classes.AutoUploadFolder;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.classes.RenameResult;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.notification.a.AppNotification;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.abrino.sync.recenttask.model.TaskState;

/**
 * Process-wide helper handed out by getInstance; its private constructor keeps other code from
 * creating a second one.
 */
public class SyncDatabase extends SQLiteOpenHelper

{
    /**
     * Shared handle, replaced by a fresh getWritableDatabase or getReadableDatabase call at the
     * start of most methods; getFirstChildPath reads it without reopening, so it must be open when
     * that runs.
     */
    SQLiteDatabase database;
    /**
     * Set lazily by getInstance and kept for the life of the process.
     */
    static SyncDatabase instance;

    /**
     * One helper per process. Every method reassigns the shared database field, and several close
     * it when they finish. Those, and updateTask, which download progress calls from the request's
     * own thread, are synchronized, so a close never lands in the middle of a task update.
     */
    public static synchronized SyncDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SyncDatabase(context);
        }
        return instance;
    }

    private SyncDatabase(Context context) {
        // Opens or creates "myDatabase" at version 1 with the default cursor factory; onCreate
        // runs only when the file does not yet exist.
        super(context, "myDatabase", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column positions used by item reads: 0 id, 1 title, 2 type, 3 path, 4 thumbnailPAth, 5
        // size, 6 isCollection, 7 fileHash, 8 createDate, 9 modifyDate. Paths are stored in full
        // with the "/webdav/" prefix, and folder paths end in a slash.
        db.execSQL(
                "create table items(id TEXT ,title text ,type text,path text,thumbnailPAth text,size integer,isCollection Integer, fileHash text,createDate integer,modifyDate Text)");
        // Column order matches the positional arguments of every TaskRecord built in this class: 0
        // id, 1 status, 2 date, 3 downloadedPrecent, 4 taskType, 5 itemSize, 6 path, 7 title, 8
        // type, 9 localPath, 10 creatorClassName, 11 actionAfterComplete. AUTOINCREMENT ids start
        // at 1 and are not reused after deletion.
        db.execSQL(
                "create table Tasks(id INTEGER PRIMARY KEY AUTOINCREMENT ,status INTEGERE ,date text,downloadedPrecent INTEGER,taskType INTEGER,itemSize INTEGER,path  Text,title  Text,type TEXT,localPath TEXT,creatorClassName TEXT,actionAfterComplete TEXT)");
        // Same shape as Tasks; each task method picks one of the two tables from its boolean
        // argument, with true meaning autoUploadTasks.
        db.execSQL(
                "create table autoUploadTasks(id INTEGER PRIMARY KEY AUTOINCREMENT ,status INTEGERE ,date text,downloadedPrecent INTEGER,taskType INTEGER,itemSize INTEGER,path  Text,title  Text,type TEXT,localPath TEXT,creatorClassName TEXT,actionAfterComplete TEXT)");
        // notifId is the primary key, so inserting an existing id fails; getNotifications reads 0
        // notifId, 1 titleEn, 2 titleFa, 3 messageFa, 4 messageEn, 5 url, 6 type, 7 date.
        db.execSQL(
                "create table notification(notifId INTEGER PRIMARY KEY  ,titleEn TEXT ,titleFa TEXT,messageFa TEXT,messageEn TEXT,url  Text,type INTEGER, date TEXT)");
        // Positions read back: 0 id, 1 title, 2 description, 3 localPath, 4 serverPath, 5 isOn, 6
        // timeForCheck, 7 alarmId, 8 mimeType, 9 alarmStartTime. isOn holds the text "true" or
        // "false", as saveAutoUploadFolder writes it.
        db.execSQL(
                "create table autoUploadFolder(id INTEGER PRIMARY KEY AUTOINCREMENT ,title text,description  Text,localPath  Text,serverPath TEXT,isOn TEXT ,timeForCheck INTEGER,alarmId INTEGER,mimeType Text,alarmStartTime INTEGER)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Builds one folder listing: loadFolders adds subfolders, loadFiles appends files, and pending
     * upload tasks from the Tasks table are then inserted ahead of both. Each load opens and
     * closes the database on its own.
     */
    public List<Item> listItems(String path, boolean sort) {
        List<Item> items = new ArrayList<>();
        loadFolders(items, path, "", sort);
        loadFiles(items, path, "", sort);
        items.addAll(0, getUploadTasks(path, false));
        return items;
    }

    /**
     * Appends the file rows directly inside path to items, keeping only titles that contain filter
     * when it is non-empty. A row matches when "/webdav/" + folder + title fits its stored path
     * used as a LIKE pattern. For folder "Docs/" and title "a.txt", d is "/webdav/Docs/a.txt",
     * which matches a stored "/webdav/Docs/a.txt". A folder row "/webdav/Docs/Sub/" gives d
     * "/webdav/Docs/Sub", which lacks its trailing slash and so does not match. filter must not be
     * null.
     */
    public synchronized void loadFiles(List<Item> items, String path, String filter, boolean sort) {

        // Strips the prefix wherever it occurs, then percent-decodes, so "/webdav/My%20Docs"
        // becomes "My Docs"; URLDecoder also turns '+' into a space.
        path = path.replace("/webdav/", "");
        try {
            path = URLDecoder.decode(path, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        database = getWritableDatabase();
        // Only non-empty paths get a trailing slash, so the root "" yields rawPath "/webdav/" and
        // "My Docs" yields "/webdav/My Docs/".
        if (path.length() > 0 && (!path.endsWith("/")))
            path += "/";
        String s;
        // true lists the newest createDate first; false lists titles in descending order.
        if (sort) // sort by date
        {
            s = "order by createDate Desc";
        } else
            s = "order by title Desc";
        Cursor c;
        String rawPath = "/webdav/" + path;
        // The folder prefix is bound as the ? parameter and joined to each row's title in SQL; the
        // stored path column is the right-hand LIKE pattern, so '%' or '_' inside a stored path
        // act as wildcards and ASCII case is ignored.
        String query = "? || title";
        if (filter.length() == 0)
            c = database.rawQuery("select *,(" + query + ")as d from items  where d like path  " + s, new String[]{rawPath});
        else
            c = database.rawQuery("select *,(" + query + ")as d from items  where d like path and title like ? " + s, new String[]{rawPath, "%" + filter + "%"});


        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String str;
                Boolean isCollection = Boolean.parseBoolean(c.getString(6));

                if (isCollection) {
                    str = (getFirstChildPath(getFirstChildPath(path + c.getString(1) + "/")));
                } else
                    str = c.getString(3).replace("/webdav/", "");
                // Fields are read by position from the items layout; isCollection becomes true
                // only for the stored value 1, and the eighth constructor argument is always null
                // here.
                items.add(new Item(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), str, c.getLong(5), c.getInt(6) == 1, null, c.getString(7), c.getLong(8), c.getString(9)));
                c.moveToNext();
            }
        }
        // The handle is closed only after the loop because getFirstChildPath, called inside it,
        // uses the same open handle.
        database.close();
    }

    /**
     * Inserts the item when no row has the same title and path; otherwise it updates every row
     * with that path. Any exception is printed and swallowed, so callers get no signal that the
     * write failed.
     */
    public synchronized void saveItem(Item item) {
        try {
            database = getWritableDatabase();

            // The existence check uses title and path together, while the update below matches on
            // path alone.
            Cursor cursor = database.query(true, "items", null, "title=? and path=?", new String[]{item.getTitle(), item.getPath()}, null, null, null, null);
            ContentValues values = new ContentValues();

            // id is stored as given; the items table has no key, so nothing here keeps ids unique.
            values.put("id", item.getId());
            values.put("title", item.getTitle());
            values.put("path", item.getPath());
            values.put("size", item.getSize());
            values.put("isCollection", item.isCollection() ? 1 : 0);
            values.put("type", item.getType());
            values.put("thumbnailPAth", item.getThumbnailPath());
            values.put("fileHash", item.getFileHash());
            values.put("createDate", item.getCreateDate());
            values.put("modifyDate", item.getLastModificationDate());

            if (cursor.getCount() == 0) {

                database.insert("items", null, values);
            } else {
                database.update("items", values, "path=?", new String[]{item.getPath()});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        database.close();
    }

    /**
     * Appends the subfolder rows directly inside path. Matching adds a '/' to d: folder "Docs/"
     * and title "Sub" give "/webdav/Docs/Sub/", which fits a stored folder path
     * "/webdav/Docs/Sub/". Rows whose path is IMAGE_ROOT_PATH, MUSIC_ROOT_PATH or VIDEO_ROOT_PATH
     * plus a slash are left out. Those constants are spliced into the SQL text rather than bound.
     */
    public synchronized void loadFolders(List<Item> items, String path, String filter, boolean sort) {
        if (items == null) {
            items = new ArrayList<>();
        }
        path = path.replace("/webdav/", "");
        try {
            path = URLDecoder.decode(path, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        database = getWritableDatabase();
        if (path.length() > 0 && (!path.endsWith("/")))
            path += "/";
        String s;
        if (sort) // sort by date
        {
            s = "order by createDate Desc";
        } else
            s = "order by title Desc";
        Cursor c;
        String rawPath = "/webdav/" + path;
        // d gains a trailing slash here, which is the only difference from the file query in
        // loadFiles.
        String query = "? || title|| '/'";
        if (filter.length() == 0)
            c = database.rawQuery("select *,(" + query + ")as d from items where d like path and path not like '" + AppInfoProvider.IMAGE_ROOT_PATH + "/' "
                    + "and path not like '" + AppInfoProvider.MUSIC_ROOT_PATH + "/' "
                    + "and path not like '" + AppInfoProvider.VIDEO_ROOT_PATH + "/' " + s, new String[]{rawPath});
        else
            c = database.rawQuery("select *,(" + query + ")as d from items where d like path and path not like '" + AppInfoProvider.IMAGE_ROOT_PATH + "/' "
                    + "and path not like '" + AppInfoProvider.MUSIC_ROOT_PATH + "/' "
                    + "and path not like '" + AppInfoProvider.VIDEO_ROOT_PATH + "/' "
                    + "and title like ? " + s, new String[]{rawPath, "%" + filter + "%"});

        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // A row whose path is the current folder itself takes its thumbnail from the current
                // path. Other rows use the path of the child folder they point to.
                items.add(new Item(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), path.equals(c.getString(3).replace("/webdav/", "")) ? getFirstChildPath(path) : getFirstChildPath(path + c.getString(1) + "/"), c.getLong(5), c.getInt(6) == 1, null, c.getString(7), c.getLong(8), c.getString(9)));
                c.moveToNext();
            }
        }
        // The handle is closed only after every row is read, since getFirstChildPath inside the
        // loop needs it open.
        database.close();
    }

    /**
     * Lists subfolders directly inside path in descending title order, leaving out rows whose path
     * fits any excluded item's path as a LIKE pattern. With two exclusions the condition becomes "
     * path not like ? and  path not like ?" and args becomes [rawPath, first path, second path],
     * filling the placeholders in order. It offers no filter or sort choice and leaves the handle
     * open when it returns.
     */
    public List<Item> loadItemsExcluding(String path, List<Item> excludedItems) {
        List<Item> items = new ArrayList<>();
        path = path.replace("/webdav/", "");
        try {
            path = URLDecoder.decode(path, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        database = getWritableDatabase();
        if (path.length() > 0 && (!path.endsWith("/")))
            path += "/";
        String rawPath = "/webdav/" + path;
        List<String> args = new ArrayList<>();
        args.add(rawPath);
        String s;
        s = "";
        for (int i = 0; i < excludedItems.size(); i++) {
            s += (" path not like ?");
            args.add(excludedItems.get(i).getPath());
            if (i < excludedItems.size() - 1)
                s += " and ";
        }
        Log.i("TAGTAGATAGTA", s);

        Cursor c;
        String query = "? || title|| '/'";
        // Only folder rows match, since d ends in '/' as in loadFolders.
        c = database.rawQuery("select *,(" + query + ")as d from items where d like path  and " + s + " order by title Desc", args.toArray(new String[0]));

        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                items.add(new Item(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), path.equals(c.getString(3).replace("/webdav/", "")) ? getFirstChildPath(path) : getFirstChildPath(path + c.getString(1) + "/"), c.getLong(5), c.getInt(6) == 1, null, c.getString(7), c.getLong(8), c.getString(9)));
                c.moveToNext();
            }
        }
        return items;
    }

    /**
     * Returns the unprefixed path of one file row directly inside path, or "" when there is none.
     * For "Docs/Pics/" and a row stored as "/webdav/Docs/Pics/a.jpg", it returns
     * "Docs/Pics/a.jpg". The query has no ORDER BY, so which child is returned is not fixed. It
     * does not open the database itself.
     */
    public String getFirstChildPath(String path) {
        String rawPath = "/webdav/" + path;
        String query = "? || title";
        Cursor c = database.rawQuery("select *,(" + query + ")as d from items  where d like path", new String[]{rawPath});
        String s = "";
        if (c != null && c.getCount() >= 1) {
            c.moveToFirst();
            s = c.getString(3).replace("/webdav/", "");
            c.close();
        }
        return s;
    }

    /**
     * Deletes rows whose path fits path as a LIKE pattern but not path + "/". For "/webdav/A", the
     * file-style row "/webdav/A" is removed and the folder row "/webdav/A/" stays.
     */
    public void deleteItemsByPath(String path) {

        database = getWritableDatabase();
        database.delete("items", "path not like ? and path like ?", new String[]{path + "/", path});
    }

    /**
     * Empties the items table; failures are printed, not thrown.
     */
    public synchronized void clearItems() {
        try {
            database = getWritableDatabase();
            database.delete("items", null, null);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each item, deletes every row whose path begins with that item's path, so a folder's
     * stored descendants go with it; LIKE ignores ASCII case here.
     */
    public void deleteItems(List<Item> items) {

        database = getWritableDatabase();
        for (Item item : items) {
            database.delete("items", " path like ?", new String[]{item.getPath() + "%"});
        }
    }

    /**
     * Single-item form of deleteItems: removes the item's row and every row whose path starts with
     * its path.
     */
    public void deleteItemAndChildren(Item item) {

        database = getWritableDatabase();
        database.delete("items", " path like ?", new String[]{item.getPath() + "%"});
    }

    /**
     * Filtered listing: folders, then files, whose titles contain filter, without the pending
     * upload tasks that listItems adds.
     */
    public List<Item> getItems(String path, String filter, boolean sort) {

        ArrayList<Item> items = new ArrayList<>();
        loadFolders(items, path, filter, sort);
        loadFiles(items, path, filter, sort);
        return items;
    }

    /**
     * Moves one row to its new title and path, found by its old exact path. For a folder, it then
     * rewrites every row whose path contains "/" + old title + "/", replacing each occurrence of
     * the old path with the new one. With old "/webdav/A/B", new "/webdav/A/C" and title "B",
     * "/webdav/A/B/x.txt" becomes "/webdav/A/C/x.txt".
     */
    public void renameItem(RenameResult renameResult) {
        database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", renameResult.getNewName());
        String newPath = renameResult.getNewPath();
        values.put("path", newPath);
        database.update("items", values, "path=?", new String[]{renameResult.getItem().getPath()});

        if (renameResult.getItem().isCollection()) {
            String query =
                    "update items set path=replace(path, ?,?)  where path  like ? ";
            Cursor c = database.rawQuery(query, new String[]{renameResult.getItem().getPath(),
                    newPath,
                    "%/" + renameResult.getItem().getTitle() + "/%"});
            // rawQuery runs its statement lazily, so moving the cursor is what executes the
            // update; the cursor is then closed.
            c.moveToFirst();
            c.close();

        }
    }

    /**
     * True when at least one row has exactly the item's path; = compares case-sensitively, unlike
     * the LIKE matches elsewhere.
     */
    public boolean itemExists(Item item) {
        database = getWritableDatabase();
        Cursor c = database.rawQuery("select * from items where path=?", new String[]{item.getPath()});
        return c.getCount() > 0;
    }

    /**
     * Removes only the row whose path equals path exactly; child rows are kept.
     */
    public void deleteItemByPath(String path) {
        database = getWritableDatabase();
        database.delete("items", "path=?", new String[]{path});
    }

    /**
     * Reports a change unless a row exists for path and its stored fileHash equals fileHash; with
     * no row the answer is true, so an unseen file counts as changed.
     */
    public boolean hasFileHashChanged(String path, String fileHash) {
        boolean changed = true;
        database = getWritableDatabase();
        Cursor c = database.query(true, "items", null, "path=? ", new String[]{path}, null, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            if (c.getString(7).equals(fileHash))
                changed = false;
        }
        return changed;
    }


    /**
     * Adds a task to Tasks, or to autoUploadTasks when autoUploadTask is true, unless a row with
     * the same path and action name is already in the DOING state. Returns the new row id, -1 if
     * the insert fails, or 1 when the duplicate check skips the insert. date holds createdAt as
     * text.
     */
    public long insertTask(TaskRecord task, boolean autoUploadTask) {
        database = getWritableDatabase();
        String table;
        if (autoUploadTask)
            table = "autoUploadTasks";
        else
            table = "Tasks";

        Cursor c = database.query(true, table, null, "path=? and taskType=? and status=?", new String[]{task.getPath(), task.getActionName() + "", TaskState.DOING.getCode() + ""}, null, null, null, null);
        // insert only if the same task is not already running
        if (c == null || c.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("date", task.getCreatedAt() + "");
            values.put("downloadedPrecent", task.getProgress());
            values.put("taskType", task.getActionName());
            values.put("title", task.getTitle());
            values.put("itemSize", task.getSize());
            values.put("path", task.getPath());
            values.put("status", task.getStatus());
            values.put("type", task.getType());
            values.put("localPath", task.getLocalPath());
            values.put("creatorClassName", task.getCreatorClassName());
            values.put("actionAfterComplete", task.getActionAfterComplete());
            return database.insert(table, null, values);
        }
        return 1;


    }


    /**
     * Writes progress, action, title, size, path, status, type and local path back; date,
     * creatorClassName and actionAfterComplete keep their inserted values. Returns the number of
     * rows changed. An auto-upload task with id -1 is matched by path instead, so every
     * auto-upload row with that path is updated. In Tasks an id of -1 matches no row, since
     * AUTOINCREMENT ids start at 1.
     */
    public synchronized int updateTask(TaskRecord task, boolean auto) {
        database = getWritableDatabase();
        String table;
        if (auto)
            table = "autoUploadTasks";
        else
            table = "Tasks";
        ContentValues values = new ContentValues();
        values.put("downloadedPrecent", task.getProgress());
        values.put("taskType", task.getActionName());
        values.put("title", task.getTitle());
        values.put("itemSize", task.getSize());
        values.put("path", task.getPath());
        values.put("status", task.getStatus());
        values.put("type", task.getType());
        values.put("localPath", task.getLocalPath());

        if (task.getId() == -1 && auto) {
            return database.update(table, values, "path=?", new String[]{task.getPath() + ""});
        } else
            return database.update(table, values, "id=?", new String[]{task.getId() + ""});

    }

    /**
     * Deletes by id alone and logs how many rows were removed, 0 when the id is absent.
     */
    public void deleteTask(TaskRecord task, boolean autoUpload) {
        database = getWritableDatabase();
        String table;
        if (autoUpload)
            table = "autoUploadTasks";
        else
            table = "Tasks";
        int coun = database.delete(table, "id=?", new String[]{task.getId() + ""});

        Log.i("TAGTAGTAGATGA", coun + "********" + task.getId());

    }

    /**
     * Looks a task up by primary key in the chosen table; returns null when it is absent.
     */
    public TaskRecord getTaskById(int id, boolean autoUpload) {
        database = getWritableDatabase();
        String table;
        table = autoUpload ? "autoUploadTasks" : "Tasks";
        Cursor c = database.rawQuery("select * from " + table + " where id=?", new String[]{id + ""});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            TaskRecord t = new TaskRecord(c.getInt(0), c.getInt(1), c.getLong(2), c.getInt(3), c.getString(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11));
            c.close();
            return t;
        }
        return null;
    }


    /**
     * Returns the first task for path and action whose state is NOT_START or DOING, or null;
     * SQLite column names ignore case, so tasktype refers to taskType.
     */
    public TaskRecord getPendingTask(String path, String taskType, boolean autoUpload) {

        database = getWritableDatabase();
        String table;
        table = autoUpload ? "autoUploadTasks" : "Tasks";
        Cursor c = database.rawQuery("select * from " + table + " where path=? and tasktype=? and (status=? or status=?)", new String[]{path, taskType, TaskState.NOT_START.getCode() + "", TaskState.DOING.getCode() + ""});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            TaskRecord t = new TaskRecord(c.getInt(0), c.getInt(1), c.getLong(2), c.getInt(3), c.getString(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11));
            c.close();
            return t;
        }
        return null;
    }


    /**
     * True when any task, in any state, exists for that local file and action, so finished and
     * failed tasks also count.
     */
    public boolean hasTaskForLocalPath(String localPath, String taskType, boolean auto) {
        database = getWritableDatabase();
        String table;
        table = auto ? "autoUploadTasks" : "Tasks";
        Cursor c = database.query(true, table, null, "localPath=? and taskType=?", new String[]{localPath, taskType}, null, null, null, null);
        return c.getCount() > 0;

    }

    /**
     * Task history for the chosen table. date holds numeric text, so the ordering is textual:
     * "999" sorts above "1000", and only values with the same number of digits come out in numeric
     * order.
     */
    public List<TaskRecord> getFinishedTasks(boolean autoUpload) {
        database = getWritableDatabase();
        List<TaskRecord> taskRecords = new ArrayList<>();
        String table = autoUpload ? "autoUploadTasks" : "Tasks";
        // Returns the tasks that are in neither the DOING nor the NOT_START state, with the
        // largest date text first.
        Cursor c = database.query(table, null, "status!=? and   status!=?", new String[]{TaskState.DOING.getCode() + "", TaskState.NOT_START.getCode() + ""}, null, null, "date DESC");
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                taskRecords.add(new TaskRecord(c.getInt(0), c.getInt(1), c.getLong(2), c.getInt(3), c.getString(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11)));
                c.moveToNext();
            }
        }

        return taskRecords;
    }

    /**
     * Active tasks (DOING or NOT_START), highest status code first; which of the two states leads
     * depends on the TaskState codes.
     */
    public List<TaskRecord> getQueuedTasks(boolean autoUpload) {
        database = getWritableDatabase();
        List<TaskRecord> taskRecords = new ArrayList<>();
        String table = autoUpload ? "autoUploadTasks" : "Tasks";
        Cursor c = database.query(table, null, "status=? or status=?", new String[]{TaskState.DOING.getCode() + "", TaskState.NOT_START.getCode() + ""}, null, null, "status DESC");
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                taskRecords.add(new TaskRecord(c.getInt(0), c.getInt(1), c.getLong(2), c.getInt(3), c.getString(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11)));
                c.moveToNext();
            }
        }

        return taskRecords;
    }


    /**
     * Returns the first row of the same active set, in the same order, so tasks in the state with
     * the higher code are served first; within one state the order is left to SQLite. Returns null
     * when nothing is active.
     */
    public TaskRecord getFirstPendingTask(boolean auto) {

        database = getWritableDatabase();
        String table;
        table = auto ? "autoUploadTasks" : "Tasks";
        Cursor c = database.rawQuery("select * from " + table + " where status=? or status=? order by  status DESC", new String[]{TaskState.NOT_START.getCode() + "", TaskState.DOING.getCode() + ""});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            TaskRecord t = new TaskRecord(c.getInt(0), c.getInt(1), c.getLong(2), c.getInt(3), c.getString(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11));
            c.close();
            return t;
        }
        return null;
    }

    // pending upload tasks directly under the given folder, listed as items
    public List<Item> getUploadTasks(String path, boolean auto) {
        List<Item> items = new ArrayList<>();
        String table = auto ? "autoUploadTasks" : "Tasks";

        // Same normalization as loadFiles: strip the prefix, decode, and add a trailing slash
        // unless the path is the root.
        path = path.replace("/webdav/", "");
        try {
            path = URLDecoder.decode(path, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        database = getWritableDatabase();
        if (path.length() > 0 && (!path.endsWith("/")))
            path += "/";
        String rawPath = "/webdav/" + path;
        Cursor c;
        String query = "? || title";
        // The status codes and the UPLOAD action name are written into the SQL text; only the
        // folder prefix is bound. A task matches when prefix + title fits its stored path, e.g.
        // "/webdav/Docs/" and "a.txt" for a task path "/webdav/Docs/a.txt".
        c = database.rawQuery("select *,(" + query + ")as d from " + table + "  where d like path  " +
                " and (status=" + TaskState.DOING.getCode() + " or status=" + TaskState.NOT_START.getCode() + ") " +
                "and taskType='" + TaskAction.UPLOAD.name() + "'", new String[]{rawPath});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {

                // Each row is inserted at the front, so the list comes out in reverse cursor
                // order; TaskRecord is an Item, which lets listItems mix these with folder and
                // file rows.
                items.add(0, new TaskRecord(c.getInt(0), c.getInt(1), c.getLong(2), c.getInt(3), c.getString(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11)));
                c.moveToNext();
            }
            c.close();
        }
        return items;
    }

    /**
     * Looks only in Tasks for an active DOWNLOAD of the item's path. Returns that row's status
     * code, or NO_ACTION's code when there is none.
     */
    public int getDownloadStatus(Item item) {
        database = getReadableDatabase();
        Cursor c = database.query(true, "Tasks", null, "path=? and (status=? or status=?) and taskType=?", new String[]{item.getPath() + "", TaskState.DOING.getCode() + "", TaskState.NOT_START.getCode() + "", TaskAction.DOWNLOAD.name()}, null, null, null, null);
        int status = TaskState.NO_ACTION.getCode();
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            status = c.getInt(1);
        }
        c.close();
        return status;
    }

    /**
     * Same query as getDownloadStatus; since a row found can only be DOING or NOT_START, the
     * result is true whenever an active download for the path exists.
     */
    public boolean isDownloading(Item item) {
        database = getWritableDatabase();
        Cursor c = database.query(true, "Tasks", null, "path=? and (status=? or status=?) and taskType=?", new String[]{item.getPath() + "", TaskState.DOING.getCode() + "", TaskState.NOT_START.getCode() + "", TaskAction.DOWNLOAD.name()}, null, null, null, null);
        int status = TaskState.NO_ACTION.getCode();
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            status = c.getInt(1);
        }
        c.close();
        return status == TaskState.NOT_START.getCode() || status == TaskState.DOING.getCode();
    }

    /**
     * Removes DOING and NOT_START rows from the chosen table, keeping finished and failed ones.
     */
    public void deleteActiveTasks(boolean auto) {
        database = getWritableDatabase();
        String table = auto ? "autoUploadTasks" : "Tasks";
        database.delete(table, "status=? or status=?", new String[]{TaskState.DOING.getCode() + "", TaskState.NOT_START.getCode() + ""});

    }

    /**
     * Returns {number of files, total size} under path at any depth. The pattern has '%' on both
     * ends, so "Docs" gives "%/webdav/Docs/%", which counts "/webdav/Docs/a.txt" and
     * "/webdav/Docs/Sub/b.txt" but no folder rows. The root "" gives "%/webdav/%", which matches
     * every stored file.
     */
    public long[] getFolderStats(String path) {

        path = path.replace("/webdav/", "");
        try {
            path = URLDecoder.decode(path, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        database = getWritableDatabase();
        if (path.length() > 0 && (!path.endsWith("/")))
            path += "/";
        Cursor c;
        c = database.rawQuery("SELECT count(*),Sum(size)  FROM  items  where  path like ?  and isCollection='0'", new String[]{"%/webdav/" + path + "%"});

        long[] result = new long[2];
        if (c != null) {
            c.moveToFirst();
            // An aggregate with no GROUP BY always yields one row, so moveToFirst lands on data
            // even for an empty folder.
            result[0] = c.getInt(0);
            // With no matching rows, SUM is NULL and getLong reads it as 0.
            result[1] = c.getLong(1);
        }
        return result;


    }

    /**
     * Replaces oldPrefix with the new item's path inside every path that starts with oldPrefix.
     * For folders, both sides first get a trailing slash: with old "/webdav/A" and new
     * "/webdav/B", "/webdav/A/" and "/webdav/A/x.txt" become "/webdav/B/" and "/webdav/B/x.txt".
     * The slash keeps "/webdav/AB/" out of the match. Titles are not changed.
     */
    public void renamePathPrefix(String oldPrefix, Item newitem) {
        database = getWritableDatabase();
        String newPath;
        if (newitem.isCollection()) {
            oldPrefix += "/";
            newPath = newitem.getPath() + "/";
        } else
            newPath = newitem.getPath();

        String query = "update items set path=replace(path,?,?) " +
                "where path Like ? ";
        Log.i("TAGTAGTAGA", query);
        // execSQL runs at once; the bound values are the text to find, its replacement and the
        // LIKE prefix.
        database.execSQL(query, new Object[]{oldPrefix, newPath, oldPrefix + "%"});

    }

    /**
     * For a folder, re-saves each entry listed under oldPath with oldPath replaced by the new
     * path, then saves the new item itself. A folder's path gets a trailing slash appended on the
     * passed object, so the caller sees newitem changed. Each saveItem closes the shared handle,
     * and the next call reopens it.
     */
    public void renameItemAndChildren(String oldPath, Item newitem) {
        database = getWritableDatabase();
        if (newitem.isCollection()) {
            List<Item> children = listItems(oldPath, true);
            if (children != null)
                for (Item child : children) {
                    child.setPath(child.getPath().replace(oldPath, newitem.getPath()));
                    saveItem(child);
                }
        }
        if (newitem.isCollection()) {
            newitem.setPath(newitem.getPath() + "/");
            saveItem(newitem);
        } else
            saveItem(newitem);

    }

    /**
     * Empties the chosen task table, whatever the task states.
     */
    public void clearTasks(boolean autoUpload) {
        database = getWritableDatabase();
        String table = autoUpload ? "autoUploadTasks" : "Tasks";
        database.delete(table, null, null);
    }

    /**
     * True if a row exists at path, either in file form or with a trailing slash as a folder.
     */
    public boolean itemExistsAtPath(String path) {

        database = getWritableDatabase();
        return database.query(true, "items", null, "path like ? or path like ?", new String[]{path, path + "/"}, null, null, null, null).getCount() > 0;

    }

    /**
     * Appends every file row at any depth under path, unsorted, using the same pattern as
     * getFolderStats; the handle stays open afterwards.
     */
    public void loadFilesOfFolder(List<Item> items, String path) {
        path = path.replace("/webdav/", "");
        try {
            path = URLDecoder.decode(path, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        database = getWritableDatabase();
        if (path.length() > 0 && (!path.endsWith("/")))
            path += "/";
        Cursor c;

        c = database.rawQuery("SELECT *  FROM  items  where  path like ?  and isCollection='0'", new String[]{"%/webdav/" + path + "%"});

        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String str;
                Boolean isCollection = Boolean.parseBoolean(c.getString(6));
                if (isCollection)
                    str = (getFirstChildPath(getFirstChildPath(path + c.getString(1) + "/")));
                else
                    str = c.getString(3).replace("/webdav/", "");
                items.add(new Item(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), str, c.getLong(5), c.getInt(6) == 1, null, c.getString(7), c.getLong(8), c.getString(9)));
                c.moveToNext();
            }
        }

    }

    /**
     * Returns the first active task (DOING or NOT_START) with exactly this path in the chosen
     * table, for any action, or null.
     */
    public TaskRecord getTaskByPath(String path, boolean auto) {
        database = getWritableDatabase();
        String table;
        table = auto ? "autoUploadTasks" : "Tasks";
        Cursor c = database.rawQuery("select * from " + table + " where path=? and (status=? or status=?)", new String[]{path, TaskState.DOING.getCode() + "", TaskState.NOT_START.getCode() + ""});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            TaskRecord t = new TaskRecord(c.getInt(0), c.getInt(1), c.getLong(2), c.getInt(3), c.getString(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11));
            c.close();
            return t;
        }
        return null;
    }

    /**
     * In one transaction, removes the rows directly inside oldPath, both files and folders, then
     * upserts each of newItems as saveItem does. oldPath must be in stored form without a trailing
     * slash: "/webdav/Docs" matches "/webdav/Docs/a.txt" and "/webdav/Docs/Sub/". If anything
     * throws before setTransactionSuccessful, endTransaction rolls back the delete and the writes,
     * and the exception propagates.
     */
    public synchronized void replaceItems(List<Item> newItems, String oldPath) {
        database = getWritableDatabase();
        Cursor cursor = null;
        try {
            database.beginTransaction();
            // The same prefix fills both placeholders: the first test matches file rows, the
            // second adds '/' to match folder rows.
            database.delete("items", "? || title like path or ? || title || '/' like path", new String[]{oldPath + "/", oldPath + "/"});
            for (Item item : newItems) {
                cursor = database.query(true, "items", null, "title=? and path=?", new String[]{item.getTitle(), item.getPath()}, null, null, null, null);
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", item.getId());
                contentValues.put("title", item.getTitle());
                contentValues.put("path", item.getPath());
                contentValues.put("size", item.getSize());
                contentValues.put("isCollection", item.isCollection() ? 1 : 0);

                contentValues.put("type", item.getType());
                contentValues.put("thumbnailPAth", item.getThumbnailPath());
                contentValues.put("fileHash", item.getFileHash());
                contentValues.put("createDate", item.getCreateDate());
                contentValues.put("modifyDate", item.getLastModificationDate());
                if (cursor.getCount() == 0)
                    database.insert("items", null, contentValues);
                else
                    database.update("items", contentValues, "path=?", new String[]{item.getPath()});

                cursor.close();

            }
            database.setTransactionSuccessful();

        } finally {
            if (cursor != null)
                cursor.close();
            database.endTransaction();
        }
        database.close();
    }



    /**
     * Stores a notification under its own id; getMessage and getTitle go to the Fa columns, and
     * the En getters go to the En columns. insertOrThrow throws SQLException when notifId already
     * exists.
     */
    public void insertNotification(AppNotification appNotification) {
        database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date", appNotification.getDate());
        values.put("messageEn", appNotification.getMessageEn());
        values.put("messageFa", appNotification.getMessage());
        values.put("titleEn", appNotification.getTitleEn());
        values.put("titleFa", appNotification.getTitle());
        values.put("type", appNotification.getType());
        values.put("url", appNotification.getUrl());
        values.put("notifId", appNotification.getId());
        values.put("type", appNotification.getType());
        database.insertOrThrow("notification", null, values);
    }

    /**
     * Reads every notification; constructor arguments are taken by position as id, titleFa,
     * titleEn, messageFa, messageEn, date, type, url, following the notification layout. The
     * distinct query drops rows that are identical in every column.
     */
    public List<AppNotification> getNotifications() {
        database = getWritableDatabase();
        List<AppNotification> notifications = new ArrayList<AppNotification>();
        Cursor c = database.query(true, "notification", null, null, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                notifications.add(new AppNotification(MyApplication.getInstance().getApplicationContext(), c.getInt(0), c.getString(2), c.getString(1), c.getString(3), c.getString(4), c.getString(7), c.getInt(6), c.getString(5)));
                c.moveToNext();
            }

        }
        return notifications;

    }

    /**
     * Inserts or updates the setting keyed by local path and MIME type and returns its alarm code.
     * A new folder gets the highest stored alarmId plus one, or 1000 when none is stored: with
     * 1000 and 1001 stored, the next is 1002. An existing folder keeps its alarm code, because
     * values carries no alarmId for the update.
     */
    public int saveAutoUploadFolder(AutoUploadFolder folder) {

        ContentValues values = new ContentValues();
        values.put("title", folder.getTitle());
        values.put("description", folder.getDescription());
        values.put("localPath", folder.getLocalPath());
        values.put("serverPath", folder.getServerPath());
        // Written as lowercase "true" or "false", the exact text that getEnabledAutoUploadFolders
        // matches and Boolean.parseBoolean reads back.
        values.put("isOn", (folder.isOn() + "").toLowerCase());
        values.put("timeForCheck", folder.getTimeForCheck());
        values.put("mimeType", folder.getMimeType());
        values.put("alarmStartTime", folder.getAlarmStartTime());

        database = getWritableDatabase();
        int alarmCode;
        AutoUploadFolder localfolder = getAutoUploadFolder(folder.getLocalPath(), folder.getMimeType());
        if (localfolder == null) {
            alarmCode = getMaxAlarmId();
            if (alarmCode == 0)
                alarmCode = 1000;
            else
                alarmCode += 1;
            values.put("alarmId", alarmCode);
            database.insert("autoUploadFolder", null, values);

        } else {
            alarmCode = localfolder.getAutoUploaderAlarmCode();
            database.update("autoUploadFolder", values, "localPath=? and mimeType=?", new String[]{folder.getLocalPath(), folder.getMimeType()});

        }


        return alarmCode;
    }

    /**
     * Matches with LIKE, so ASCII case is ignored, and '%' or '_' in either argument act as
     * wildcards.
     */
    public boolean autoUploadFolderExists(String localpath, String mimeType) {
        database = getReadableDatabase();
        Cursor c = database.rawQuery("select * from autoUploadFolder where localPath like ? and mimeType like ?", new String[]{localpath, mimeType});
        boolean result = c.getCount() > 0;
        c.close();
        return result;
    }

    /**
     * Returns every configured folder, enabled or not; the alarm code and start time are set
     * through setters after construction.
     */
    public List<AutoUploadFolder> getAutoUploadFolders() {
        List<AutoUploadFolder> autoUploadFolders = new ArrayList<>();
        database = getWritableDatabase();
        Cursor c = database.query(true, "autoUploadFolder", null, null, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                AutoUploadFolder autoUploadFolder = new AutoUploadFolder(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), Boolean.parseBoolean(c.getString(5)), c.getInt(6), c.getString(8));
                autoUploadFolder.setAutoUploaderAlarmCode(c.getInt(7));
                autoUploadFolder.setAlarmStartTime(c.getLong(9));
                autoUploadFolders.add(autoUploadFolder);
                c.moveToNext();
            }

        }
        c.close();
        return autoUploadFolders;
    }

    /**
     * MAX over an empty table yields one NULL row, which getInt reads as 0; saveAutoUploadFolder
     * turns that 0 into the starting code 1000.
     */
    public int getMaxAlarmId() {
        int maxId = 0;
        database = getWritableDatabase();
        Cursor c = database.rawQuery("select Max(alarmId) from autoUploadFolder", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            maxId = c.getInt(0);
        }
        c.close();
        return maxId;
    }

    /**
     * Keeps only rows whose isOn is exactly "true".
     */
    public List<AutoUploadFolder> getEnabledAutoUploadFolders() {
        List<AutoUploadFolder> autoUploadFolders = new ArrayList<>();
        database = getWritableDatabase();
        Cursor c = database.query(true, "autoUploadFolder", null, "isOn=?", new String[]{"true"}, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                AutoUploadFolder autoUploadFolder = new AutoUploadFolder(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), Boolean.parseBoolean(c.getString(5)), c.getInt(6), c.getString(8));
                autoUploadFolder.setAutoUploaderAlarmCode(c.getInt(7));
                autoUploadFolder.setAlarmStartTime(c.getLong(9));
                autoUploadFolders.add(autoUploadFolder);
                c.moveToNext();
            }
        }
        c.close();
        return autoUploadFolders;
    }

    /**
     * Deletes every task, in any state, whose path starts with path; LIKE ignores ASCII case here.
     */
    public void deleteTasksByPathPrefix(String path, boolean autoUpload) {
        String table = autoUpload ? "autoUploadTasks" : "Tasks";
        database = getWritableDatabase();
        database.delete(table, "path like ?", new String[]{path + "%"});

    }

    /**
     * Returns every FAILED task from the chosen table, in the order SQLite returns them.
     */
    public List<TaskRecord> getFailedTasks(boolean autoUpload) {
        String table = autoUpload ? "autoUploadTasks" : "Tasks";
        database = getWritableDatabase();
        Cursor c = database.query(true, table, null, "status=?", new String[]{TaskState.FAILED.getCode() + ""}, null, null, null, null);
        List<TaskRecord> tasks = new ArrayList<>();
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                tasks.add(new TaskRecord(c.getInt(0), c.getInt(1), c.getLong(2), c.getInt(3), c.getString(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11)));
                c.moveToNext();
            }
        }
        if (c != null)
            c.close();

        return tasks;
    }

    /**
     * Moves every FAILED task back to NOT_START, leaving progress and other fields unchanged, so
     * getQueuedTasks and getFirstPendingTask return them again.
     */
    public void resetFailedTasks(boolean autoUpload) {
        String table = autoUpload ? "autoUploadTasks" : "Tasks";
        database = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", TaskState.NOT_START.getCode());
        database.update(table, cv, "status=?", new String[]{TaskState.FAILED.getCode() + ""});
    }

    /**
     * Returns the first folder whose localPath and mimeType fit the given values as LIKE patterns,
     * or null.
     */
    public AutoUploadFolder getAutoUploadFolder(String localPath, String mimeType) {
        AutoUploadFolder autoUploadFolder = null;
        database = getWritableDatabase();
        Cursor c = database.rawQuery("select * from autoUploadFolder where localPath like ? and mimeType like ?", new String[]{localPath, mimeType});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            autoUploadFolder = new AutoUploadFolder(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), Boolean.parseBoolean(c.getString(5)), c.getInt(6), c.getString(8));
            autoUploadFolder.setAutoUploaderAlarmCode(c.getInt(7));
            autoUploadFolder.setAlarmStartTime(c.getLong(9));
            c.close();
        }
        return autoUploadFolder;
    }

}
