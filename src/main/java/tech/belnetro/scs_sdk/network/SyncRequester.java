/*
 * Client for remote file and profile operations. Each public operation creates a RequestHandle and
 * checks that CredentialStore holds a username, token and device id and that the config is
 * enabled. It then builds a request object with the config and listener and calls execute(),
 * keeping the result as the handle's cancellable task. Problems reach the listener as numeric
 * codes rather than as return values. A static map caches instances so that one requester serves
 * each app key and host pair.
 */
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
import tech.belnetro.scs_sdk.net.CopyRequest;
import tech.belnetro.scs_sdk.net.DeleteRequest;
import tech.belnetro.scs_sdk.net.DownloadRequest;
import tech.belnetro.scs_sdk.net.FileListRequest;
import tech.belnetro.scs_sdk.net.FolderRequest;
import tech.belnetro.scs_sdk.net.HeadRequest;
import tech.belnetro.scs_sdk.net.MoveRequest;
import tech.belnetro.scs_sdk.net.ProfileStatsRequest;
import tech.belnetro.scs_sdk.net.ProfileUpdateRequest;
import tech.belnetro.scs_sdk.net.PutRequest;
import tech.belnetro.scs_sdk.storage.ZipUtils;

public class SyncRequester {

    /**
     * SdkConfig does not override equals or hashCode, so a map lookup only matches the exact
     * object; getInstance therefore scans the entries by app key and host.
     */
    private static final Map<SdkConfig, SyncRequester> instances
            = new HashMap<SdkConfig, SyncRequester>();

    /**
     * Fixed at construction and passed to every request, so all requests from this instance use
     * its app key and host.
     */
    private SdkConfig config;

    // One instance per app key and host
    public static SyncRequester getInstance(SdkConfig sdkConfig) {

        // A null config, app key or host yields null rather than a requester, so callers must
        // check the result.
        if (sdkConfig == null || sdkConfig.getAppKey() == null
                || sdkConfig.getHost() == null)
            return null;

        for (Map.Entry<SdkConfig, SyncRequester> instance
                : instances.entrySet()) {

            // Example: a new SdkConfig with the same app key and host as a stored one gets the
            // stored requester, which keeps using the first config object, not the new one.
            if (instance.getKey().getAppKey().equals(sdkConfig.getAppKey())
                    && instance.getKey().getHost().equals(sdkConfig.getHost())) {

                return instances.get(instance.getKey());
            }

        }

        SyncRequester syncRequester = new SyncRequester(sdkConfig);

        // Registers the new requester under this config so later calls with the same key and host
        // find it.
        instances.put(sdkConfig, syncRequester);

        return syncRequester;
    }

    private SyncRequester(SdkConfig config) {
        this.config = config;
    }

    private SyncRequester() {

    }

    public RequestHandle downloadFile(final String filePathInDropbox, final String userPath, final boolean unzip,
                                      final ProgressListener progressListener) {

        // Same as downloadFileToPath with a null file name.
        return downloadFileToPath(filePathInDropbox, userPath, null, unzip, progressListener);

    }

    public RequestHandle downloadFileToPath(final String filePathInDropbox, final String userPath, String fileName, final boolean unzip,
                                            final ProgressListener progressListener) {

        // The handle is created first so a non-null handle is returned on every path; if no task
        // is ever set, cancel() does nothing.
        RequestHandle requestHandle = new RequestHandle(progressListener);

        if (hasCredentials() && isEnabled()) {

            try {
                // Whatever execute() returns is cast to BaseRequest and kept for cancel().
                requestHandle.setTask((BaseRequest) new DownloadRequest(config, filePathInDropbox, 0,
                        userPath, fileName, unzip, progressListener)
                        .execute());
            } catch (Exception e) {
                e.printStackTrace();
                progressListener.onRequestFailed(404);
                requestHandle.setTask(null);
            }

        } else {
            // The two checks are independent: with no credentials and a disabled config, the
            // listener receives 401 and then 405.
            if (!hasCredentials())
                progressListener.onRequestFailed(401);
            if (!isEnabled())
                progressListener.onRequestFailed(405);
        }

        return requestHandle;
    }

    private RequestHandle uploadZipped(String filePathInSystem, String filePathInDropbox, ProgressListener progressListener) {
        // If the local path can be zipped, that zip is uploaded under its own file name. Otherwise
        // this falls back to a plain upload of the path.
        String zipFileAddress = ZipUtils.zipPath(filePathInSystem);
        // uploadZipped takes the local path first and the remote path second, the reverse of the
        // public uploadFile.
        if (zipFileAddress != null)
            return uploadFile(filePathInDropbox, new File(zipFileAddress).getName(), zipFileAddress, false, progressListener);
        else
            return uploadFile(filePathInDropbox, filePathInSystem, false, progressListener);
    }

    private RequestHandle uploadZippedAs(final String filePathInDropbox, final String fileName, final String localPath, final ProgressListener progressListener) {
        // Forces a .zip suffix, checked case-insensitively: "Report" becomes "Report.zip", while
        // "a.ZIP" stays as is.
        final String str = fileName.toLowerCase().endsWith(".zip") ? fileName : fileName + ".zip";
        String zipFileAddress = ZipUtils.zipPath(localPath);
        // If zipping fails, the fallback uploads localPath with a null name, so the name passed in
        // is not used.
        if (zipFileAddress != null)
            return uploadFile(filePathInDropbox, str, zipFileAddress, false, progressListener);
        else
            return uploadFile(filePathInDropbox, localPath, false, progressListener);
    }

    public RequestHandle uploadFile(final String filePathInDropbox, final String filePathInSystem, final boolean zip,
                                   final ProgressListener progressListener) {
        // zip true tries the zip route. False uploads the path as it is, with no file name.
        if (zip)
            return uploadZipped(filePathInSystem, filePathInDropbox, progressListener);
        else
            return uploadFile(filePathInDropbox, null, filePathInSystem, false, progressListener);
    }

    public RequestHandle uploadFile(final String filePathInDropbox, final String fileName, final String localPath,
                                          final boolean zip, final ProgressListener progressListener) {
        // uploadZippedAs calls back here with zip false, so this does not loop.
        if (zip)
            return uploadZippedAs(filePathInDropbox, fileName, localPath, progressListener);
        else {
            // Reached whenever zip is false, including from uploadZippedAs and uploadZipped, so
            // every upload ends in this branch.
            RequestHandle requestHandle = new RequestHandle(progressListener);

            if (hasCredentials() && isEnabled()) {

                try {
                    requestHandle.setTask((BaseRequest) new PutRequest(config, filePathInDropbox, fileName,
                            localPath, progressListener)
                            .execute());
                } catch (Exception e) {
                    e.printStackTrace();
                    // An IllegalArgumentException from PutRequest maps to 413; every other
                    // exception maps to 404.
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

    public RequestHandle moveFile(String sourcePath, String targetPath, String subPath, boolean overwrite,
                                    RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {
                // Only UnsupportedEncodingException is caught here, unlike the download and upload
                // paths that catch every Exception, so other exceptions from MoveRequest reach the
                // caller.
                requestHandle.setTask((BaseRequest) new MoveRequest(config, sourcePath,
                        targetPath, subPath, overwrite, requestListener)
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
     * Shared by copyFile, which always passes a null subPath and shallow false.
     */
    private RequestHandle copyFileTask(String sourcePath, String targetPath, String subPath, boolean overwrite,
                                       boolean shallow, RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {
                requestHandle.setTask((BaseRequest) new CopyRequest(config, sourcePath,
                        targetPath, subPath, overwrite, shallow, requestListener)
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

    public RequestHandle copyFile(String sourcePath, String targetPath, boolean overwrite, RequestListener requestListener) {
        return copyFileTask(sourcePath, targetPath, null, overwrite, false, requestListener);
    }

    public RequestHandle createFolder(String userPath, RequestListener requestListener) {
        // Creates the location itself: no folder name is added.
        return createFolder(userPath, null, requestListener);
    }

    public RequestHandle deleteFile(String userPath, RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {
                requestHandle.setTask((BaseRequest) new DeleteRequest(config, userPath, requestListener)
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
     * folderName may be null, as the single-location overload passes; FolderRequest receives both
     * values unchanged.
     */
    public RequestHandle createFolder(String locationInDropbox, String folderName, RequestListener requestListener) {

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

    public RequestHandle moveFile(String sourcePath, String targetPath, boolean overwrite, RequestListener requestListener) {
        // Passes a null subPath, which is also what renameFile ends up using.
        return moveFile(sourcePath, targetPath, null, overwrite, requestListener);
    }

    public RequestHandle renameFile(String locationInDropbox, String newName, RequestListener requestListener) {

        // Replace the last path segment with the new name
        String[] pathToName = locationInDropbox.substring(1).split("/");
        // Example: "/docs/a.txt" with newName "b.txt": substring(1) gives "docs/a.txt", split
        // gives [docs, a.txt], the last becomes b.txt and the rebuild gives "/docs/b.txt". The
        // first character is dropped unconditionally, and split discards a trailing empty segment,
        // so "/docs/" renames docs itself.
        pathToName[pathToName.length - 1] = newName;
        StringBuilder newPath = new StringBuilder();
        for (String part : pathToName)
            newPath.append("/" + part);

        // The rename is sent through moveFile with overwrite false.
        return moveFile(locationInDropbox, newPath.toString(), false, requestListener);

    }

    public RequestHandle listFolder(String userPath, int depth, RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {
                // depth is passed unchanged to FileListRequest; this method adds no limit or
                // default.
                requestHandle.setTask((BaseRequest) new FileListRequest(config, userPath,
                        depth, requestListener)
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


    public RequestHandle checkExists(String locationInDropbox, RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {
                // Existence is checked with a HeadRequest; the answer comes back through the
                // listener, not as a return value.
                requestHandle.setTask((BaseRequest) new HeadRequest(config, locationInDropbox, requestListener)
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
                // Takes no path: ProfileStatsRequest gets only the config and listener.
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

    public RequestHandle updateProfile(UserProfile userProfile, RequestListener requestListener) {

        RequestHandle requestHandle = new RequestHandle(requestListener);

        if (hasCredentials() && isEnabled()) {

            try {
                // The UserProfile is handed to ProfileUpdateRequest as given; no fields are
                // checked here.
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
     * Read from CredentialStore on each call, so credentials stored after the requester was
     * created take effect on the next operation.
     */
    private boolean hasCredentials() {
        return CredentialStore.getUsername() != null
                && CredentialStore.getToken() != null
                && CredentialStore.getDeviceId() != null;
    }

    private boolean isEnabled() {
        // With the SdkConfig shown, enabled is set to true in its constructor and has no setter,
        // so this check passes for configs built through it.
        return config.isEnabled();
    }


    /**
     * Inner class, so each handle belongs to the requester that created it. The listener may be a
     * ProgressListener, since the download and upload methods pass one.
     */
    public class RequestHandle {

        private BaseRequest task = null;
        private RequestListener listener;

        RequestHandle(final RequestListener listener) {
            this.listener = listener;
        }

        public void setTask(final BaseRequest task) {
            this.task = task;
        }

        public void cancel() {
            // Acts only while a task is set and not yet cancelled: it calls cancel(true), then
            // reports 410 to the listener. A handle whose request failed to start has a null task,
            // so cancel() reports nothing.
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
                listener.onRequestFailed(410);
            }
        }

    }



}
