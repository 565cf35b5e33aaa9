/*
 * A task row extends Item and adds state code, creation time, progress, local path, action name,
 * creator class and follow-up action. Everything is fixed at construction except status and
 * progress.
 */
package tech.belnetro.abrino.sync.recenttask.model;

import java.util.Calendar;

import tech.belnetro.abrino.sync.general.classes.Item;

public class TaskRecord extends Item {
    /**
     * Holds a TaskState code, compared through getCode.
     */
    int status;
    long createdAt;
    long  progress;
    String localPath;
    /**
     * Compared against TaskAction constant names, for example TaskAction.UPLOAD.name().
     */
    String actionName;
    String creatorClassName;
    String actionAfterComplete;




    public TaskRecord(int id, int status, long createdAt, int progress, String actionName, long size, String path, String title, String type, String localPath, String creatorClassName, String actionAfterComplete) {
        // The current time is passed to Item twice, as milliseconds and as Date text. The header
        // grouping instead uses createdAt, which comes from the caller.
        super(id, title, type, path, "", size, false, null, "", Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTime().toString());
        this.status = status;
        this.createdAt = createdAt;
        // The int progress argument is widened to the long field.
        this.progress = progress;
        this.actionName = actionName;
        this.localPath = localPath;
        this.actionAfterComplete = actionAfterComplete;
        this.creatorClassName = creatorClassName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getActionName() {
        return actionName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getActionAfterComplete() {
        return actionAfterComplete;
    }

    public String getCreatorClassName() {
        return creatorClassName;
    }
}
