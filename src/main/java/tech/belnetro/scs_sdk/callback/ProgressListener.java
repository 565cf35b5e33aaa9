/*
 * Adds progress reports to the request callbacks; DownloadRequest sends a percentage or the bytes
 * read so far.
 */
package tech.belnetro.scs_sdk.callback;

public interface ProgressListener extends RequestListener {

    public void onProgress(long percent);
}
