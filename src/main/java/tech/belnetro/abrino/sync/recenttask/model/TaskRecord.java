package tech.belnetro.abrino.sync.recenttask.model;

import java.util.Calendar;

import tech.belnetro.abrino.sync.general.classes.Item;

/**
 * A stored task shown in the recent list. The base Item gets construction time as its time values,
 * not createdAt.
 */
public class TaskRecord extends Item {
    int status;
    long createdAt;
    long  progress;
    String localPath;
    String actionName;
    String owner;
    String remotePath;




    public TaskRecord(int id, int status, long createdAt, int errorCode, String actionName, long size, String title, String path, String owner, String localPath, String md5Sum, String sha) {
        super(id, path, owner, title, "", size, false, null, "", Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTime().toString());
        this.status = status;
        this.createdAt = createdAt;
        // progress starts from the errorCode argument.
        this.progress = errorCode;
        this.actionName = actionName;
        this.localPath = localPath;
        // remotePath holds the sha argument.
        this.remotePath = sha;
        // getOwner returns the md5Sum argument, not the owner passed to the base class.
        this.owner = md5Sum;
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

    public String getRemotePath() {
        return remotePath;
    }

    public String getOwner() {
        return owner;
    }
}
