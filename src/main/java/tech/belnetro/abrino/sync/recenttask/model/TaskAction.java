/*
 * Gives each task kind the labels shown for its states, read from application resources when the
 * enum is first used, so the application instance must exist by then. DELETE has empty labels.
 */
package tech.belnetro.abrino.sync.recenttask.model;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;

public enum TaskAction {
    UPLOAD (MyApplication.getInstance().getString(R.string.uploading), MyApplication.getInstance().getString(R.string.wait_for_uplaod)
            , MyApplication.getInstance().getString(R.string.uplaoded) , MyApplication.getInstance().getString(R.string.failed_uplaoded)) ,
    DOWNLOAD(MyApplication.getInstance().getString(R.string.downloading), MyApplication.getInstance().getString(R.string.wait_for_download)
            , MyApplication.getInstance().getString(R.string.downloaded) , MyApplication.getInstance().getString(R.string.failed_download)),
    DELETE("","","","");
    private String progressText , doneText , failedText , waitText;

    /**
     * The arguments come in the order progress, wait, done, failed, which differs from the order
     * the fields are declared in.
     */
    TaskAction(String progress, String wait, String done, String failed) {
        progressText = progress;
        waitText = wait;
        doneText = done;
        failedText = failed;
    }

    public String getProgressText() {
        return progressText;
    }

    public String getDoneText() {
        return doneText;
    }

    public String getFailedText() {
        return failedText;
    }
}
