/*
 * Runs as a sticky background service that turns intent extras into stored upload tasks and
 * uploads them one at a time. onStartCommand queues items through enqueueTasks. When the service
 * is idle, startNextTask loads the first pending task into the static currentTask.
 * processCurrentTask checks the network, and uploadCurrentFile fetches a token and starts the
 * upload. The success and failure callbacks save the task state and call startNextTask again, so
 * the chain runs until no pending task is left and the service stops itself. Progress is shown in
 * a single notification built from a per-task log.
 */
package tech.belnetro.abrino.sync.autoUpload.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.abrino.sync.recenttask.model.TaskState;
import tech.belnetro.abrino.sync.splash.SplashActivity;
import tech.belnetro.scs_sdk.network.SyncRequester;

public class DcimTaskServices extends Service {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Static and set lazily wherever it is needed; startNextTask uses it without a null check and
     * relies on onStartCommand having set it first.
     */
    private static SyncDatabase taskRepository;
    private boolean paused = false;
    /**
     * Handle of the upload in flight; together with currentTask it tells processIntent whether the
     * service is busy, and the success and failure paths clear it before the next task starts.
     */
    private static SyncRequester.RequestHandle uploadRequest;
    /**
     * Shared across instances; startNextTask replaces it with the next pending record or null, and
     * the token-failure path sets it to null.
     */
    private static TaskRecord currentTask;
    private static FileManager fileManager;
    private int lastStatus;
    /**
     * Notification lines in arrival order, one entry per run of consecutive messages for the same
     * task id; showNotification renders them newest first.
     */
    private List<TaskLogEntry> logs;

    /**
     * When idle, the intent's items are queued and the first pending task is started. While busy
     * (a task loaded, even while its token is fetched), items are only queued, because the running
     * upload's callback starts the next task. A null intent only starts the next task when idle.
     */
    private void processIntent(Intent intent) {

        if (DcimTaskServices.uploadRequest == null && currentTask == null) {
            if (intent != null && intent.getExtras() != null) enqueueTasks(intent);
            startNextTask();

        } else if (intent != null && intent.getExtras() != null) enqueueTasks(intent);
    }

    /**
     * The log list belongs to each instance, so a new service instance starts with empty
     * notification text while the static task fields keep their values.
     */
    public DcimTaskServices() {
        logs = new ArrayList<>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get a LocalBinder holding this instance, which lets them call public
        // methods such as enqueueTasks or showNotification directly.
        return new LocalBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The repository must exist before processIntent runs, because startNextTask reads from it
        // without checking it.
        if (taskRepository == null) taskRepository = SyncDatabase.getInstance(getApplicationContext());
        processIntent(intent);
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent; processIntent then only resumes the queue when idle.
        return START_STICKY;
    }

    /**
     * Returned from onBind; its public final field exposes the service instance itself.
     */
    public class LocalBinder extends Binder {
        public final DcimTaskServices service;

        public LocalBinder(DcimTaskServices service) {
            this.service = service;

        }
    }

    /**
     * Records the message, rebuilds the full text and posts it under the fixed id 1000, so each
     * call replaces the one notification. Example: logs [(5, "a"), (7, "b")] plus a call with id 7
     * and "c" gives [(5, "a"), (7, "c")] and the text "c\na\n"; id 9 instead would append a third
     * line shown on top. isComplete turns on auto-cancel, so a tap dismisses the notification.
     */
    public void showNotification(String message, int taskId, boolean isComplete) {
        // a message for the same task replaces the last entry instead of adding a new line
        if (logs.size() > 0) {
            if (taskId == logs.get(logs.size() - 1).getId()) {
                logs.get(logs.size() - 1).setMessage(message);
            } else {

                logs.add(new TaskLogEntry(taskId, message));
            }
        } else {

            logs.add(new TaskLogEntry(taskId, message));
        }

        StringBuilder msgs = new StringBuilder();
        // Walks backwards so that the newest message becomes the first line of the text.
        for (int i = logs.size() - 1; i >= 0; i--) {
            msgs.append(logs.get(i).getMessage() + "\n");

        }


        Intent intent = new Intent(this, SplashActivity.class);


        // If SplashActivity is already in the task, the activities above it are cleared and the
        // existing instance receives the intent instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls
        // instead of adding a new one each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(isComplete)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msgs.toString()))
                .setContentText(msgs.toString());

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification n = notificationBuilder.build();
        notificationManager.notify(1000, n);

    }

    /**
     * Requires currentTask to be non-null, as set by startNextTask. When offline or on a network the
     * upload-network option disallows, the task is
     * marked FAILED with progress 0 and the queue moves on.
     */
    public void processCurrentTask() {

        // The text comes from the TaskAction constant named by the task's action string;
        // Enum.valueOf throws if no constant has that name.
        if (!paused)
            showNotification(currentTask.getTitle() + " " + TaskAction.valueOf(currentTask.getActionName()).getProgressText(), currentTask.getId(), false);
        // The failure branch goes straight into startNextTask, which calls back into this method
        // for the next task, so without network the queue is walked recursively until
        // getFirstPendingTask returns null.
        if (NetworkChecker.isAutoUploadAllowed()) uploadCurrentFile();
        else {
            currentTask.setStatus(TaskState.FAILED.getCode());
            currentTask.setProgress(0L);
            saveCurrentTask();
            DcimTaskServices.uploadRequest = null;
            startNextTask();

        }
    }

    /**
     * Copies inputPath+inputFile to outputPath+inputFile in 1 KB chunks and creates the output
     * directory first. The names are joined by plain concatenation, so both paths must end with a
     * separator. Errors are only logged and never reach the caller.
     */
    private void copyFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;
        try {

            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }


            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; only the count actually read is written, so the
            // last partial chunk is not padded.
            while ((read = in.read(buffer)) != -1) {

                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();


        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

    }


    /**
     * The upload starts only after the username and token arrive. On token failure, a notification
     * is shown, the task is unloaded (it stays pending) and no next task is started.
     */
    private void uploadCurrentFile() {

        // The rest of this method runs in callbacks, so it returns before the upload starts;
        // currentTask must still hold the task when onSuccessful runs.
        new UserTokenMAnager().getUsernamrAndToken(getApplicationContext(), false, true, new UserTokenMAnager.OnTokenCreationComplete() {
            @Override
            public void onSuccessful(String username, String token) {
                if (fileManager == null)
                    fileManager = new FileManager(getApplicationContext());
                // The file is read from the task's local path and sent to its remote path, with
                // the image flag true when the MIME type contains "image". The returned handle
                // marks the service as busy for processIntent.
                uploadRequest = fileManager.uploadFile(username, token, currentTask, new File(currentTask.getLocalPath()), currentTask.getPath(), currentTask.getMimeType().contains("image"), new FileManager.OnActionComplete() {
                    @Override
                    public void onSuccess(int resultCode, Object obj) {

                        // currentTask is static and is replaced or cleared elsewhere in this
                        // class, so each callback checks it and only logs when it is null.
                        if (currentTask != null) {
                            Log.i(DcimTaskServices.class.getName(), "file upload success  " + currentTask.getTitle());

                            if (taskRepository == null)
                                taskRepository = SyncDatabase.getInstance(getApplicationContext());
                            // The upload result is stored as an Item, so this cast throws if the
                            // result object is of another type.
                            taskRepository.saveItem((Item) obj);
                            currentTask.setStatus(TaskState.COMPLETE.getCode());
                            saveCurrentTask();

                            showNotification(currentTask.getTitle() + "-" + getString(R.string.upload_file_successFully), currentTask.getId(), true);

                            // Cleared before startNextTask so that processIntent sees the service
                            // as idle once the queue is empty.
                            uploadRequest = null;

                            // Removing the title from the local path leaves its directory; for
                            // example, "/storage/DCIM/a.jpg" with title "a.jpg" gives
                            // "/storage/DCIM/", and copyFile joins the title back on.
                            String inputPath = currentTask.getLocalPath().replace(currentTask.getTitle(), "");
                            copyFile(inputPath, currentTask.getTitle(), AppInfoProvider.LOCAL_DCIM_IMAGE);

                            startNextTask();
                        } else {
                            Log.i(DcimTaskServices.class.getName(), "file upload success current task is null");

                        }


                    }

                    @Override
                    public void failed(Object response) {
                        // A failed upload is saved as FAILED with progress 0 before the queue
                        // moves on, the same state processCurrentTask writes when the network is
                        // not allowed.
                        if (currentTask != null) {
                            currentTask.setStatus(TaskState.FAILED.getCode());
                            currentTask.setProgress(0L);
                            saveCurrentTask();
                            showNotification(currentTask.getTitle() + "-" + getString(R.string.error_when_upload_file), currentTask.getId(), true);
                            uploadRequest = null;
                            startNextTask();
                        } else {
                            Log.i(DcimTaskServices.class.getName(), "file upload failed task is nulll");


                        }
                    }

                    @Override
                    public void progress(long progressBytes) {

                        if (currentTask != null) {

                            // Percent of bytes sent, computed in long before the cast; 500 of 2000
                            // bytes gives 500 * 100 / 2000 = 25.
                            int progressInt = (int) (progressBytes * 100 / currentTask.getSize());

                            // Each progress event marks the task DOING and writes it to the
                            // repository.
                            currentTask.setStatus(TaskState.DOING.getCode());
                            currentTask.setProgress(progressInt);
                            saveCurrentTask();
                            if (lastStatus != currentTask.getStatus()) {
                                lastStatus = currentTask.getStatus();
                            }
                        } else {
                            Log.i(DcimTaskServices.class.getName(), "progress taskis null ");

                        }
                    }
                });


            }

            @Override
            public void onFailure(Exception error) {
                // The message is logged under id 1 rather than a task id, so it replaces the last
                // line only when that line also has id 1.
                showNotification(getString(R.string.token_expir_login_again), 1, true);
                currentTask = null;
            }
        });


    }


    /**
     * Loads the first pending task into currentTask and processes it, or stops the service when
     * none is left. The start notification is posted with auto-cancel on. Any exception, including
     * one from processCurrentTask, is printed and swallowed.
     */
    private void startNextTask() {
        try {
            currentTask = taskRepository.getFirstPendingTask(true);

            if (currentTask != null) {
                if (fileManager == null) {
                    fileManager = new FileManager(getApplicationContext());
                }
                lastStatus = currentTask.getStatus();
                showNotification(currentTask.getTitle() + " " + TaskAction.valueOf(currentTask.getActionName()).getDoneText(), currentTask.getId(), true);
                processCurrentTask();
            } else {
                // An empty queue ends the service, and a later start command creates it again.
                stopSelf();
            }

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }


    /**
     * Turns intent extras into task records. "itemCount" says how many "item"+i entries to read,
     * and the matching "localPath"+i, "taskCreator"+i and "actionAfterCompelet"+i strings fill
     * each record, which starts with id -1, NOT_START state and the current time. A folder item
     * becomes one record for each file the repository lists under its path. An exception ends the
     * loop, so the items after it are not queued.
     */
    public void enqueueTasks(Intent intent) {

        if (intent != null && intent.getExtras() != null) {

            if (taskRepository == null) taskRepository = SyncDatabase.getInstance(this);
            List<Item> children = new ArrayList<>();
            try {

                // A missing count defaults to 0, so an intent without it queues nothing.
                int itemCount = intent.getExtras().getInt("itemCount", 0);

                String taskType = intent.getExtras().getString("taskType");
                int i;
                Item item;
                for (i = 0; i < itemCount; i++) {
                    item = (Item) intent.getExtras().get("item" + i);

                    if (!item.isCollection()) {

                        TaskRecord task = new TaskRecord(
                                -1,
                                TaskState.NOT_START.getCode(),
                                Calendar.getInstance().getTimeInMillis(),
                                0,
                                taskType,
                                item.getSize(),
                                item.getPath(),
                                item.getTitle(),
                                item.getType(),
                                intent.getExtras().getString("localPath" + i),
                                intent.getExtras().getString("taskCreator" + i),
                                intent.getExtras().getString("actionAfterCompelet" + i)
                        );

                        // The first clause requires an existing task for the path, so the update
                        // runs only when that task is stored as FAILED; in every other case,
                        // including a path never seen before, a new record is inserted.
                        if (taskRepository.getTaskByPath(item.getPath(), true) != null &&
                                (taskRepository.getTaskByPath(item.getPath(), true) == null || taskRepository.getTaskByPath(item.getPath(), true).getStatus() == TaskState.FAILED.getCode()))

                            taskRepository.updateTask(task, true);

                        else
                            taskRepository.insertTask(task, true);


                    } else {


                        // children is reused for each folder and cleared first, so files from an
                        // earlier folder are not queued again.
                        children.clear();
                        taskRepository.loadFilesOfFolder(children, item.getPath());
                        for (Item item1 : children) {
                            TaskRecord task = new TaskRecord(
                                    -1,
                                    TaskState.NOT_START.getCode(),
                                    Calendar.getInstance().getTimeInMillis(),
                                    0,
                                    taskType,
                                    item1.getSize(),
                                    item1.getPath(),
                                    item1.getTitle(),
                                    item.getType(),
                                    intent.getExtras().getString("localPath" + i),
                                    intent.getExtras().getString("taskCreator" + i),
                                    intent.getExtras().getString("actionAfterCompelet" + i)
                            );
                            if (taskRepository.getTaskByPath(item1.getPath(), true) != null &&
                                    (taskRepository.getTaskByPath(item.getPath(), true) == null || taskRepository.getTaskByPath(item.getPath(), true).getStatus() == TaskState.FAILED.getCode()))

                                taskRepository.updateTask(task, true);

                            else
                                taskRepository.insertTask(task, true);


                        }

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }


    }

    /**
     * Writes currentTask to the repository; if the first write throws, the repository is fetched
     * again and the write is retried once, and a second failure propagates to the caller.
     */
    public void saveCurrentTask() {

        try {
            if (taskRepository == null) taskRepository = SyncDatabase.getInstance(getApplicationContext());
            taskRepository.updateTask(currentTask, true);
        } catch (Exception e) {
            taskRepository = SyncDatabase.getInstance(getApplicationContext());
            taskRepository.updateTask(currentTask, true);

        }
    }

    /**
     * Pairs a task id with the latest message shown for that task in the notification.
     */
    private class TaskLogEntry {
        int id;
        String message;

        public TaskLogEntry(int id, String message) {
            this.id = id;
            this.message = message;
        }

        public int getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
