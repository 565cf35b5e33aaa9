/*
 * Runs queued file tasks (download, upload, delete) one at a time from SyncDatabase as a sticky
 * started service. Intents insert TaskRecord rows, and loadNextTask moves the first pending row
 * into currentTask. runCurrentTask then dispatches on the action name, and every completion or
 * failure callback saves the record, broadcasts, and calls loadNextTask again. When no row is
 * pending, the service stops itself. The current task, database, file manager and in-flight
 * request are static, so every instance and callback shares them. Progress reaches the UI through
 * "taskServices" and "progress" broadcasts and a foreground notification, and bound clients reach
 * the instance through LocalBinder, for example to call cancelTask.
 */
package tech.belnetro.abrino.sync.recenttask.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.FileManager;
import tech.belnetro.abrino.sync.general.utils.UserTokenMAnager;
import tech.belnetro.abrino.sync.recenttask.RecentActivity;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.abrino.sync.recenttask.model.TaskState;
import tech.belnetro.scs_sdk.network.SyncRequester;

public class TaskServices extends Service {

    /**
     * Created lazily in loadNextTask or uploadCurrentTask before it is first used.
     */
    static FileManager fileManager;

    /**
     * currentTask is the record being run and is null when idle or just cancelled; lastTask is
     * what broadcastTaskState reports, so each path sets it before broadcasting a state.
     */
    static TaskRecord currentTask = null, lastTask;
    static SyncDatabase taskDatabase;
    /**
     * Null between tasks and while an upload waits for its token; processIntent counts the service
     * as idle only if currentTask is also null.
     */
    static SyncRequester.RequestHandle currentOperation;
    /**
     * Written by both broadcast methods; within this class it is only read in a log line.
     */
    static long lastProgress;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    FirebaseAnalytics analytics;
    /**
     * Status last broadcast for the current task, so a DOING state goes out once per task rather
     * than on every progress tick.
     */
    int lastStatus;
    /**
     * runCurrentTask shows the start notification only while this is false, and nothing in this
     * class sets it to true.
     */
    boolean notified = false;

    /**
     * Drops the intent entirely while a task is loaded, whereas onStartCommand still enqueues in
     * that case.
     */
    public void handleIntent(Intent intent) {
        if (currentTask == null) {
            processIntent(intent);
        }
    }

    /**
     * When idle, stale rows are cleared before new tasks are added, and then the queue starts.
     * When busy (a task loaded, even while an upload still waits for its token), new tasks are
     * only inserted, and the running chain reaches them through loadNextTask.
     */
    private void processIntent(Intent intent) {
        if (currentOperation == null && currentTask == null) {
            if (intent != null) {
                prepareDatabase();
                enqueueTasks(intent);
            }
            // Runs even for a null intent (a sticky restart), in which case no rows are deleted
            // and the queue resumes from whatever is pending.
            loadNextTask();
        } else {
            if (intent != null && intent.getExtras() != null) {
                enqueueTasks(intent);
            }
        }
    }

    private void prepareDatabase() {
        taskDatabase.deleteActiveTasks(false);
    }

    public TaskServices() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that wraps this instance.
        return new LocalBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The field is static, so the database is fetched once per process; the other users of
        // taskDatabase also create it lazily when it is null.
        if (taskDatabase == null) {
            taskDatabase = SyncDatabase.getInstance(getApplicationContext());
        }
        processIntent(intent);
        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand with a null intent.
        return Service.START_STICKY;
    }

    public void showForegroundNotification(String message, int progress) {
        Intent notificationIntent = new Intent(this, RecentActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TOP with SINGLE_TOP brings an existing RecentActivity to the front, and
        // FLAG_UPDATE_CURRENT reuses the PendingIntent with request code 1.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setProgress(100, progress, false);
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is also used by updateForegroundNotification, so updates replace this
        // notification instead of adding another.
        startForeground(1,
                notificationBuilder
                        .build());
    }

    public void updateForegroundNotification(String message, int progress) {
        // Does nothing until showForegroundNotification has created the builder; the builder is
        // then reused, and only its text, priority and progress change.
        if (notificationBuilder != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setProgress(100, progress, false);
            // Reposts through startForeground with the same id; notificationManager is only
            // checked for null here.
            if (notificationManager != null)
                startForeground(1,
                        notificationBuilder
                                .build());
        }
    }

    public void runCurrentTask() {
        if (!notified) {
            // Requires a non-null currentTask, which loadNextTask guarantees, and an action name
            // that is a TaskAction constant, or valueOf throws.
            showForegroundNotification(currentTask.getTitle() + " " + TaskAction.valueOf(currentTask.getActionName()).getProgressText(), 0);
        }
        if (NetworkChecker.isConnected()) {
            if (currentTask.getActionName().equals(TaskAction.DELETE.name())) {
                deleteCurrentTask();
            } else if (currentTask.getActionName().equals(TaskAction.UPLOAD.name())) {
                uploadCurrentTask();
            } else {
                downloadCurrentTask();
            }
        } else {
            // With no connection the task is failed at once and the chain moves on synchronously
            // through loadNextTask.
            currentTask.setStatus(TaskState.FAILED.getCode());
            currentTask.setProgress(0);
            saveCurrentTask();
            broadcastTaskState(TaskState.FAILED.getCode(), 0);
            currentOperation = null;
            updateForegroundNotification(currentTask.getTitle() + "-" + TaskAction.valueOf(currentTask.getActionName()).getFailedText(), 100);

            lastTask = currentTask;
            loadNextTask();
        }
    }

    private void downloadCurrentTask() {
        // The DOING state with 0 percent is broadcast before the request starts.
        broadcastTaskState(TaskState.DOING.getCode(), 0);
        currentOperation = fileManager.download(currentTask, new FileManager.OnActionComplete() {
            @Override
            public void onSuccess(int status, Object result) {
                currentTask.setStatus(TaskState.COMPLETE.getCode());
                logFirebaseEvent("abrino_sync_success_download", new Bundle());
                saveCurrentTask();

                Log.i("ERERERT", " call sendProgressBroadcast success " + lastProgress);
                // Sends the final 100 with result true; the progress callback below never sends
                // 100 itself.
                broadcastProgress(100, true);

                currentOperation = null;
                lastTask = currentTask;
                broadcastTaskState(TaskState.COMPLETE.getCode(), 100);
                loadNextTask();
            }

            @Override
            public void failed(Object errorData) {
                // null after cancelTask: the cancelled request reports 410 here
                if (currentTask == null)
                    return;
                // Any exception in this block is swallowed, and the steps after the throwing one,
                // loadNextTask included, do not run.
                try {
                    // "410" in the error means the download was cancelled
                    if (errorData.toString().contains("410"))
                        currentTask.setStatus(TaskState.CANCEL.getCode());
                    else {
                        currentTask.setStatus(TaskState.FAILED.getCode());
                        logFirebaseEvent("abrino_sync_failed_download", new Bundle());
                    }
                    currentTask.setProgress(0);
                    saveCurrentTask();
                    updateForegroundNotification(currentTask.getTitle() + "-failed", 100);
                    // When the error holds "410", the record is saved as CANCEL and neither a
                    // FAILED state nor a progress broadcast is sent.
                    if (!errorData.toString().contains("410")) {
                        broadcastTaskState(TaskState.FAILED.getCode(), 100);
                        broadcastProgress(100, false);
                    }

                    currentOperation = null;
                    lastTask = currentTask;
                    loadNextTask();
                } catch (Exception ex) {
                }

            }

            @Override
            public void progress(long progress) {
                if (currentTask != null) {
                    // Converts the byte count to a percentage of the record's size, e.g. 512 of
                    // 2048 gives 100*512/2048 = 25; multiplying first keeps integer precision.
                    int p = (int) ((100 * progress) / (currentTask.getSize()));
                    lastTask = currentTask;
                    currentTask.setStatus(TaskState.DOING.getCode());
                    currentTask.setProgress(p);
                    // The download path writes the record on every progress tick, whereas the
                    // upload path writes only when the status changes.
                    saveCurrentTask();
                    if (lastStatus != currentTask.getStatus()) {
                        broadcastTaskState(TaskState.DOING.getCode(), p);
                        lastStatus = currentTask.getStatus();
                    }
                    if (p < 100)
                        broadcastProgress(p, false);
                }
            }
        });
    }

    private void uploadCurrentTask() {
        // The upload first needs a username and token; currentOperation stays null during this
        // wait, which processIntent treats as busy because currentTask is set.
        new UserTokenMAnager().getUsernamrAndToken(getApplicationContext(), false, true, new UserTokenMAnager.OnTokenCreationComplete() {
            @Override
            public void onSuccessful(String username, String token) {
                // The success event is logged as soon as the token arrives, before the upload
                // request runs.
                logFirebaseEvent("abrino_sync_success_upload", new Bundle());
                try {
                    // Copies the local file to the path with "/webdav/" replaced by SDCARD_PATH,
                    // e.g. "/webdav/syncs/a.jpg" becomes SDCARD_PATH + "syncs/a.jpg"; a failed
                    // copy is only printed and the upload goes on.
                    org.apache.commons.io.FileUtils.copyFile(new File(currentTask.getLocalPath()), new File(currentTask.getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH)));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (fileManager == null)
                    fileManager = new FileManager(getApplicationContext());
                // The image flag is true when the record's mime type contains "image".
                currentOperation = fileManager.uploadFile(username, token, currentTask, new File(currentTask.getLocalPath()),
                        currentTask.getPath(),
                        (currentTask.getMimeType().contains("image")), new FileManager.OnActionComplete() {
                            @Override
                            public void onSuccess(int status, Object result) {
                                // When currentTask is null the result is only logged; nothing is
                                // saved and the queue is not advanced from here.
                                if (currentTask != null) {
                                    Log.i(TaskServices.class.getName(), "file upload success  " + currentTask.getTitle());
                                    if (taskDatabase == null)
                                        taskDatabase = SyncDatabase.getInstance(getApplicationContext());
                                    // The result is cast to Item and stored, so the uploaded file
                                    // gets its own row in the local database.
                                    taskDatabase.saveItem((Item) result);
                                    currentTask.setStatus(TaskState.COMPLETE.getCode());
                                    saveCurrentTask();
                                    broadcastTaskState(TaskState.COMPLETE.getCode(), 100);
                                    broadcastProgress(100, true);
                                    currentOperation = null;
                                    lastTask = currentTask;
                                    loadNextTask();
                                } else {
                                    Log.i(TaskServices.class.getName(), "file upload success current task is null");
                                }
                            }

                            @Override
                            public void failed(Object errorData) {
                                if (currentTask != null) {
                                    currentTask.setStatus(TaskState.FAILED.getCode());
                                    currentTask.setProgress(0);
                                    saveCurrentTask();
                                    updateForegroundNotification(currentTask.getTitle() + "-failed", 100);
                                    broadcastTaskState(TaskState.FAILED.getCode(), 100);
                                    broadcastProgress(100, false);

                                    currentOperation = null;
                                    lastTask = currentTask;
                                    loadNextTask();
                                } else {
                                    Log.i(TaskServices.class.getName(), "file upload failed task is nulll");
                                }
                            }

                            @Override
                            public void progress(long progress) {
                                if (currentTask != null) {
                                    int p = (int) ((100 * progress) / (currentTask.getSize()));
                                    lastTask = currentTask;
                                    // The status is saved only on the first tick; the new progress
                                    // is set in memory and written by the next save.
                                    if (currentTask.getStatus() != TaskState.DOING.getCode()) {
                                        currentTask.setStatus(TaskState.DOING.getCode());
                                        saveCurrentTask();
                                    }
                                    currentTask.setProgress(p);
                                    if (lastStatus != currentTask.getStatus()) {
                                        broadcastTaskState(TaskState.DOING.getCode(), p);
                                        lastStatus = currentTask.getStatus();
                                    }
                                    if (p < 100) {
                                        broadcastProgress(p, false);
                                    }
                                } else {
                                    Log.i(TaskServices.class.getName(), "progress taskis null ");
                                }

                            }
                        });

            }

            @Override
            public void onFailure(Exception e) {
                logFirebaseEvent("abrino_sync_failed_upload", new Bundle());
                // A token failure fails the task without any request having been made, then moves
                // on to the next task.
                currentTask.setStatus(TaskState.FAILED.getCode());
                currentTask.setProgress(0);
                saveCurrentTask();
                updateForegroundNotification(currentTask.getTitle() + "-failed_unauthorize user", 100);
                lastTask = currentTask;
                broadcastTaskState(TaskState.FAILED.getCode(), 100);
                broadcastProgress(100, false);
                loadNextTask();
            }
        });

    }

    private void deleteCurrentTask() {
        // A delete reports no progress; its progress callback is empty.
        currentOperation = fileManager.delete(currentTask, new FileManager.OnActionComplete() {
            @Override
            public void onSuccess(int status, Object result) {
                currentTask.setStatus(TaskState.COMPLETE.getCode());
                saveCurrentTask();
                if (taskDatabase == null)
                    taskDatabase = SyncDatabase.getInstance(getApplicationContext());
                // After a successful delete, the item row with the same path is also removed from
                // the local database.
                taskDatabase.deleteItemByPath(currentTask.getPath());
                lastTask = currentTask;
                broadcastTaskState(TaskState.COMPLETE.getCode(), 100);
                currentOperation = null;
                loadNextTask();
            }

            @Override
            public void failed(Object errorData) {
                // null after cancelTask: the cancelled request reports 410 here
                if (currentTask == null)
                    return;
                currentTask.setStatus(TaskState.FAILED.getCode());
                currentTask.setProgress(0);
                saveCurrentTask();
                lastTask = currentTask;
                broadcastTaskState(TaskState.FAILED.getCode(), 100);
                currentOperation = null;
                updateForegroundNotification(currentTask.getTitle() + "-failed", 100);
                loadNextTask();
            }

            @Override
            public void progress(long progress) {

            }
        });

    }

    /**
     * The loop driver: each completion path calls this, and this calls runCurrentTask, so the
     * queue advances as a chain of callbacks rather than a loop; exceptions are only printed.
     */
    private void loadNextTask() {
        try {
            currentTask = taskDatabase.getFirstPendingTask(false);
            if (currentTask != null) {
                if (fileManager == null)
                    fileManager = new FileManager(getApplicationContext());
                // Seeding lastStatus with the stored status means the first DOING tick broadcasts
                // only when the task was not already DOING.
                lastStatus = currentTask.getStatus();
                runCurrentTask();

            } else {
                // With nothing pending, the service removes its notification and stops; a later
                // start intent begins a new run.
                stopForeground(true);
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * state is a TaskState code, or -1 from enqueueTasks. percent carries the percentage.
     */
    private void broadcastTaskState(int state, long percent) {
        // Receivers filter on the "taskServices" action; path is "" before any task has run, and
        // cancelTask is true only for the CANCEL code.
        Intent intent = new Intent("taskServices");
        intent.putExtra("progress", percent);
        intent.putExtra("path", lastTask != null ? lastTask.getPath() : "");
        intent.putExtra("cancelTask", state == TaskState.CANCEL.getCode());
        intent.putExtra("taskStatus", state);
        intent.putExtra("task", lastTask);
        lastProgress = percent;
        Log.i("TAGTGATGATGATAGTAGA", state + " ");
        sendBroadcast(intent);
    }

    /**
     * Sends nothing when no task is loaded; the result extra is added only for -1 or 100, so
     * receivers see a result only when a task ends.
     */
    private void broadcastProgress(int progress, boolean result) {
        if (currentTask != null) {
            Intent intent = new Intent("progress");
            intent.putExtra("progress", progress);
            intent.putExtra("path", currentTask.getPath());
            intent.putExtra("task", lastTask);
            lastProgress = progress;
            if (progress == -1 || progress == 100) {
                intent.putExtra("result", result);
            }
            sendBroadcast(intent);
        }
    }

    /*
    * Cancels the running task if it has the given id; otherwise only broadcasts the cancel state.
    * */
    public void cancelTask(int taskId) {
        // Cancels only when the id matches the loaded task and a request is in flight. Here the
        // queue is advanced directly; the task is unloaded first, so the failure that the
        // cancelled request reports (410) finds no task and does not advance it again.
        if ((currentTask != null && currentTask.getId() == taskId) && currentOperation != null) {
            currentTask.setStatus(TaskState.CANCEL.getCode());
            currentTask.setProgress(0);
            lastTask = currentTask;
            saveCurrentTask();

            broadcastTaskState(TaskState.CANCEL.getCode(), 100);
            SyncRequester.RequestHandle cancelled = currentOperation;
            currentTask = null;
            currentOperation = null;
            cancelled.cancel();
            loadNextTask();
        } else {
            // Without a matching in-flight task nothing is saved or stopped; receivers only get a
            // CANCEL state for whatever lastTask holds.
            broadcastTaskState(TaskState.CANCEL.getCode(), 100);
        }
    }

    /**
     * Reads "itemCount" and "taskType", then for each index i reads "item"+i (an Item) and the
     * "localPath"+i, "taskCreator"+i and "actionAfterCompelet"+i strings. Each file becomes a
     * NOT_START row with id -1, the current time, and progress 0.
     */
    public void enqueueTasks(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            if (taskDatabase == null)
                taskDatabase = SyncDatabase.getInstance(this);
            List<Item> items = new ArrayList<>();
            try {
                int itemsCount = intent.getExtras().getInt("itemCount", 0);
                String taskAction = intent.getExtras().getString("taskType");
                Item item;
                // An exception mid-loop, such as a missing item, ends the loop; rows already
                // inserted stay, and the two closing broadcasts are skipped.
                for (int i = 0; i < itemsCount; i++) {
                    item = (Item) intent.getExtras().get("item" + i);
                    if (!item.isCollection()) {


                        taskDatabase.insertTask(new TaskRecord(-1,
                                TaskState.NOT_START.getCode(),
                                Calendar.getInstance().getTimeInMillis(),
                                0,
                                taskAction,
                                item.getSize(),
                                item.getPath(),
                                item.getTitle(),
                                item.getType(),
                                intent.getExtras().getString("localPath" + i),
                                intent.getExtras().getString("taskCreator" + i),
                                intent.getExtras().getString("actionAfterCompelet" + i)), false);
                    } else {
                        // a folder is queued as one task per contained file
                        items.clear();
                        // The folder's files come from the local database by its path; each one
                        // gets the folder's type and the folder's index-i extras.
                        taskDatabase.loadFilesOfFolder(items, item.getPath());
                        for (Item i2 : items) {
                            taskDatabase.insertTask(new TaskRecord(-1,
                                    TaskState.NOT_START.getCode(),
                                    Calendar.getInstance().getTimeInMillis(),
                                    0,
                                    taskAction,
                                    i2.getSize(),
                                    i2.getPath(),
                                    i2.getTitle(),
                                    item.getType(),
                                    intent.getExtras().getString("localPath" + i),
                                    intent.getExtras().getString("taskCreator" + i),
                                    intent.getExtras().getString("actionAfterCompelet" + i)), false);
                        }
                    }

                }
                // State -1 carries no TaskState; it only tells receivers that the task list
                // changed.
                broadcastTaskState(-1, 0);
                sendBroadcast(new Intent("newTaskAddToDatabase"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }


    /**
     * Lets clients in the same process call this service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public final TaskServices service;

        public LocalBinder(TaskServices service) {
            this.service = service;
        }

    }

    /**
     * Writes the in-memory currentTask; on any exception it fetches the database again and retries
     * once, and a second failure propagates to the caller.
     */
    public void saveCurrentTask() {
        try {
            if (taskDatabase == null)
                taskDatabase = SyncDatabase.getInstance(getApplicationContext());
            taskDatabase.updateTask(currentTask, false);
        } catch (Exception ex) {
            taskDatabase = SyncDatabase.getInstance(getApplicationContext());
            taskDatabase.updateTask(currentTask, false);
        }


    }

    private void logFirebaseEvent(String event, Bundle bundle) {
        if (analytics == null) {
            // The analytics instance is created on the first event, and collection is switched on
            // at that point.
            analytics = FirebaseAnalytics.getInstance(TaskServices.this);
            analytics.setAnalyticsCollectionEnabled(true);
        }
        analytics.logEvent(event, bundle);

    }
}
