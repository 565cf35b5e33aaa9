package tech.belnetro.scs_sdk.network;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import tech.belnetro.scs_sdk.account.credentials.CredentialStore;
import tech.belnetro.scs_sdk.callback.ProgressListener;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.model.UserProfile;
import tech.belnetro.scs_sdk.net.BaseRequest;
import tech.belnetro.scs_sdk.net.DirectoryRequest;
import tech.belnetro.scs_sdk.net.DownloadRequest;
import tech.belnetro.scs_sdk.net.FileListRequest;
import tech.belnetro.scs_sdk.net.FolderRequest;
import tech.belnetro.scs_sdk.net.GetRequest;
import tech.belnetro.scs_sdk.net.PathRequest;
import tech.belnetro.scs_sdk.net.ProfileStatsRequest;
import tech.belnetro.scs_sdk.net.ProfileUpdateRequest;
import tech.belnetro.scs_sdk.net.UploadRequest;
import tech.belnetro.scs_sdk.net.UploadRequest2;
import tech.belnetro.scs_sdk.storage.ZipUtils;

/**
 * Entry point for storage requests. Each call checks credentials and the enabled flag, starts a
 * request task, and returns a handle that can cancel it. Failures reach the listener as HTTP-like
 * codes instead of exceptions.
 */
public class SyncRequester {

    private static final Map<SdkConfig, SyncRequester> instances
            = new HashMap<SdkConfig, SyncRequester>();

    private SdkConfig config;

    // One instance per app key and host
    public static SyncRequester getInstance(SdkConfig sdkConfig) {

        // Returns null when the config, app key or host is missing, so callers must check the
        // result.
        if (sdkConfig == null || sdkConfig.getAppKey() == null
                || sdkConfig.getHost() == null)
            return null;

        // Matches on app key and host by value, not on the config object. A second config with the
        // same key and host gets the first requester, along with that first config's token and
        // enabled flag.
        for (Map.Entry<SdkConfig, SyncRequester> instance
                : instances.entrySet()) {

            if (instance.getKey().getAppKey().equals(sdkConfig.getAppKey())
                    && instance.getKey().getHost().equals(sdkConfig.getHost())) {

                return instances.get(instance.getKey());
            }

        }

        SyncRequester syncRequester = new SyncRequester(sdkConfig);

        // Stored under the given config object. Later lookups find it through the key and host
        // comparison above.
        instances.put(sdkConfig, syncRequester);

        return syncRequester;
    }

    private SyncRequester(SdkConfig config) {
        this.config = config;
    }

    private SyncRequester() {

    }

    public RequestHandle downloadFile(final String filePathInDropbox, final String userPath, final boolean isRecusrive,
                                      final ProgressListener progressListener) {

        // A null file name is passed on to DownloadRequest.
        return downloadFileToPath(filePathInDropbox, userPath, null, isRecusrive, progressListener);

    }

    public RequestHandle downloadFileToPath(final String filePathInDropbox, final String userPath, String fileName, final boolean isRecusrive,
                                            final ProgressListener progressListener) {

        RequestHandle requestHandle = new RequestHandle(progressListener);

        if (hasCredentials() && isEnabled()) {

            try {
                requestHandle.setTask((BaseRequest) new DownloadRequest(config, filePathInDropbox, 0,
                        userPath, fileName, isRecusrive, progressListener)
                        .execute());
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while starting the download is reported as 404. The handle is left
                // without a task, so cancel does nothing.
                progressListener.onRequestFailed(404);
                requestHandle.setTask(null);
            }

        } else {
            // The two checks are independent. One call can report 401 and then 405 to the same
            // listener.
            if (!hasCredentials())
                progressListener.onRequestFailed(401);
            if (!isEnabled())
                progressListener.onRequestFailed(405);
        }

        return requestHandle;
    }

    private RequestHandle requestDownload(String filePathInSystem, String filePathInDropbox, ProgressListener progressListener) {
        // If the local path can be zipped, that zip is fetched under its own file name. Otherwise
        // this falls back to a plain fetch of the path.
        String zipFileAddress = ZipUtils.zipPath(filePathInSystem);
        if (zipFileAddress != null)
            return fetchFileFromUrl(filePathInDropbox, new File(zipFileAddress).getName(), zipFileAddress, false, progressListener);
        else
            return fetchFile(filePathInDropbox, filePathInSystem, false, progressListener);
    }

    private RequestHandle downloadZipped(final String filePathInDropbox, final String fileName, final String downloadPath, final ProgressListener progressListener) {
        // Adds ".zip" unless it is already there, ignoring case: "report" becomes "report.zip",
        // "Data.ZIP" is kept. Used only when zipping succeeds.
        final String str = fileName.toLowerCase().endsWith(".zip") ? fileName : fileName + ".zip";
        String zipFileAddress = ZipUtils.zipPath(downloadPath);
        if (zipFileAddress != null)
            return fetchFileFromUrl(filePathInDropbox, str, zipFileAddress, false, progressListener);
        else
            return fetchFile(filePathInDropbox, downloadPath, false, progressListener);
    }

    public RequestHandle fetchFile(final String filePathInDropbox, final String filePathInSystem, final boolean isPath,
                                   final ProgressListener progressListener) {
        // isPath true tries the zip route. False fetches straight into the path with no file name.
        if (isPath)
            return requestDownload(filePathInSystem, filePathInDropbox, progressListener);
        else
            return fetchFileFromUrl(filePathInDropbox, null, filePathInSystem, false, progressListener);
    }

    public RequestHandle fetchFileFromUrl(final String filePathInDropbox, final String fileName, final String downloadPath,
                                          final boolean zipped, final ProgressListener progressListener) {
        // downloadZipped calls back here with zipped false, so this does not loop.
        if (zipped)
            return downloadZipped(filePathInDropbox, fileName, downloadPath, progressListener);
        else {
            RequestHandle requestHandle = new RequestHandle(progressListener);

            if (hasCredentials() && isEnabled()) {

                try {
                    requestHandle.setTask((BaseRequest) new UploadRequest2(config, filePathInDropbox, fileName,
                            downloadPath, progressListener)
                            .execute());
                } catch (Exception e) {
                    e.printStackTrace();
                    // An IllegalArgumentException at start maps to 413. Any other exception maps
                    // to 404.
                    if (e instanceof IllegalArgumentException)
                        progressListener.onRequestFailed(413);
                    else
                        progressListener.onRequestFailed(404);
                    requestHandle.setTask(null);
                }

            } else {
                if (!hasCredentials())
                    progressListener.onRequestFailed(401);
                if (!isEnabled())
                    progressListener.onRequestFailed(405);
            }

            return requestHandle;
        }
    }

    public RequestHandle updateFile(String fileAddressInSystem, String targetFile, String userPath, boolean overwrite,
                                    RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {
                requestHandle.setTask((BaseRequest) new UploadRequest(config, fileAddressInSystem,
                        targetFile, userPath, overwrite, requestListener)
                        .execute());
            } catch (UnsupportedEncodingException e) {
                // Only UnsupportedEncodingException is caught here. Other exceptions from building
                // or starting the request reach the caller.
                requestListener.onRequestFailed(404);
                e.printStackTrace();
                requestHandle.setTask(null);
            }

        } else {
            if (!hasCredentials())
                requestListener.onRequestFailed(401);
            if (!isEnabled())
                requestListener.onRequestFailed(405);
        }

        return requestHandle;
    }

    private RequestHandle copyFileTask(String fileAddressInSystem, String targetFile, String userPath, boolean isDir,
                                       boolean overwrite, RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {
                requestHandle.setTask((BaseRequest) new DirectoryRequest(config, fileAddressInSystem,
                        targetFile, userPath, isDir, overwrite, requestListener)
                        .execute());
            } catch (UnsupportedEncodingException e) {
                requestListener.onRequestFailed(404);
                e.printStackTrace();
                requestHandle.setTask(null);
            }

        } else {
            if (!hasCredentials())
                requestListener.onRequestFailed(401);
            if (!isEnabled())
                requestListener.onRequestFailed(405);
        }

        return requestHandle;
    }

    public RequestHandle copyFile(String fileAddressInSystem, String targetFile, boolean overwrite, RequestListener requestListener) {
        return copyFileTask(fileAddressInSystem, targetFile, null, overwrite, false, requestListener);
    }

    public RequestHandle listAll(String userPath, RequestListener requestListener) {
        // Lists the location with a null folder name.
        return listFolder(userPath, null, requestListener);
    }

    public RequestHandle listFiles(String userPath, RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {
                requestHandle.setTask((BaseRequest) new PathRequest(config, userPath, requestListener)
                        .execute());
            } catch (UnsupportedEncodingException e) {
                requestListener.onRequestFailed(404);
                e.printStackTrace();
                requestHandle.setTask(null);
            }

        } else {
            if (!hasCredentials())
                requestListener.onRequestFailed(401);
            if (!isEnabled())
                requestListener.onRequestFailed(405);
        }

        return requestHandle;
    }

    public RequestHandle listFolder(String locationInDropbox, String folderName, RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {

                requestHandle.setTask((BaseRequest) new FolderRequest(config, locationInDropbox,
                        folderName, requestListener)
                        .execute());
            } catch (UnsupportedEncodingException e) {
                requestListener.onRequestFailed(404);
                e.printStackTrace();
                requestHandle.setTask(null);
            }

        } else {
            if (!hasCredentials())
                requestListener.onRequestFailed(401);
            if (!isEnabled())
                requestListener.onRequestFailed(405);
        }

        return requestHandle;
    }

    public RequestHandle uploadFile(String fileAddressInSystem, String targetFile, boolean overwrite, RequestListener requestListener) {
        return updateFile(fileAddressInSystem, targetFile, null, overwrite, requestListener);
    }

    /**
     * locationInDropbox must start with "/" because the first character is dropped, and an empty
     * string throws. Example: "/a/b/old.txt" with "new.txt" gives [a, b, old.txt] and then
     * "/a/b/new.txt". With a trailing slash, "/a/b/" renames segment "b".
     */
    public RequestHandle renameFile(String locationInDropbox, String newName, RequestListener requestListener) {

        // Replace the last path segment with the new name
        String[] pathToName = locationInDropbox.substring(1).split("/");
        pathToName[pathToName.length - 1] = newName;
        StringBuilder newPath = new StringBuilder();
        for (String part : pathToName)
            newPath.append("/" + part);

        // The rename is sent through uploadFile with overwrite false.
        return uploadFile(locationInDropbox, newPath.toString(), false, requestListener);

    }

    public RequestHandle fetchRevision(String userPath, int num, RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {
                requestHandle.setTask((BaseRequest) new FileListRequest(config, userPath,
                        num, requestListener)
                        .execute());
            } catch (UnsupportedEncodingException e) {
                requestListener.onRequestFailed(404);
                e.printStackTrace();
                requestHandle.setTask(null);
            }

        } else {
            if (!hasCredentials())
                requestListener.onRequestFailed(401);
            if (!isEnabled())
                requestListener.onRequestFailed(405);
        }

        return requestHandle;

    }


    public RequestHandle deleteFile(String locationInDropbox, RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {
                requestHandle.setTask((BaseRequest) new GetRequest(config, locationInDropbox, requestListener)
                        .execute());
            } catch (UnsupportedEncodingException e) {
                requestListener.onRequestFailed(404);
                e.printStackTrace();
                requestHandle.setTask(null);
            }

        } else {
            if (!hasCredentials())
                requestListener.onRequestFailed(401);
            if (!isEnabled())
                requestListener.onRequestFailed(405);
        }

        return requestHandle;

    }


    public RequestHandle getAccountInfo(RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {
                requestHandle.setTask((BaseRequest) new ProfileStatsRequest(config, requestListener)
                        .execute());
            } catch (UnsupportedEncodingException e) {
                requestListener.onRequestFailed(404);
                e.printStackTrace();
                requestHandle.setTask(null);
            }

        } else {
            if (!hasCredentials())
                requestListener.onRequestFailed(401);
            if (!isEnabled())
                requestListener.onRequestFailed(405);
        }

        return requestHandle;
    }

    public RequestHandle submitRequest(UserProfile userProfile, RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {
                requestHandle.setTask((BaseRequest) new ProfileUpdateRequest(config, userProfile, requestListener)
                        .execute());
            } catch (UnsupportedEncodingException e) {
                requestListener.onRequestFailed(404);
                e.printStackTrace();
                requestHandle.setTask(null);
            }

        } else {
            if (!hasCredentials())
                requestListener.onRequestFailed(401);
            if (!isEnabled())
                requestListener.onRequestFailed(405);
        }

        return requestHandle;
    }

    /**
     * Credentials come from the static CredentialStore, shared by every instance. All three must
     * be non-null, and empty strings pass.
     */
    private boolean hasCredentials() {
        return CredentialStore.getUsername() != null
                && CredentialStore.getDeviceId() != null
                && CredentialStore.getPassword() != null;
    }

    private boolean isEnabled() {
        return config.isEnabled();
    }


    /**
     * Holds the started task and its listener. The task stays null when starting failed or the
     * checks were refused.
     */
    public class RequestHandle {

        private BaseRequest task = null;
        private RequestListener listener;

        RequestHandle(final RequestListener listener) {
            this.listener = listener;
        }

        public void setTask(final BaseRequest bg) {
            this.task = bg;
        }

        public void cancel() {
            // Cancelling a null or already cancelled task does nothing, so repeated cancel calls
            // do not report 410 again.
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
                // The listener must be non-null at this point.
                listener.onRequestFailed(410);
            }
        }

    }



}
