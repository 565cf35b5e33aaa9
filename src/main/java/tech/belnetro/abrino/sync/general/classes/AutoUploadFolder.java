/*
 * Carries one auto-upload folder setting between its database row and the code that uses it. The
 * constructor takes the eight stored columns, while the alarm start time and alarm code are filled
 * in later through setters. After construction only isOn, timeForCheck and the two alarm fields
 * can change; the rest stay as built.
 */
package tech.belnetro.abrino.sync.general.classes;

/**
 * A device folder uploaded on a schedule, a row of table autoUploadFolder. serverPath ends with
 * "/"; timeForCheck is -1 when no interval is chosen, else an index of
 * AutoUploadIntervals.intervalLabels; mimeType is "image/*", "video/*", "audio/*" or "file/*" (any
 * file).
 */
public class AutoUploadFolder {

    int id;
    String title;
    String description;
    String localPath;
    String serverPath;
    boolean isOn;
    int timeForCheck;
    String mimeType;
    /**
     * The constructor leaves both alarm fields at 0, so 0 means the matching setter has not run on
     * this object yet.
     */
    long alarmStartTime;
    int autoUploaderAlarmCode;

    public AutoUploadFolder(int id, String title, String description, String localPath, String serverPath, boolean isOn, int timeForCheck, String mimeType) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.localPath = localPath;
        this.serverPath = serverPath;
        this.isOn = isOn;
        this.timeForCheck = timeForCheck;
        this.mimeType = mimeType;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getServerPath() {
        return serverPath;
    }

    public boolean isOn() {
        return isOn;
    }

    /**
     * Changes only this object; nothing here writes the new value back to the table.
     */
    public void setOn(boolean on) {
        isOn = on;
    }

    public int getTimeForCheck() {
        return timeForCheck;
    }

    public void setTimeForCheck(int timeForCheck) {
        this.timeForCheck = timeForCheck;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getAlarmStartTime() {
        return alarmStartTime;
    }

    public void setAlarmStartTime(long alarmStartTime) {
        this.alarmStartTime = alarmStartTime;
    }

    public int getAutoUploaderAlarmCode() {
        return autoUploaderAlarmCode;
    }

    public void setAutoUploaderAlarmCode(int autoUploaderAlarmCode) {
        this.autoUploaderAlarmCode = autoUploaderAlarmCode;
    }
}
