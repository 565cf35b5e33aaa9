/*
 * Static helpers for auto upload: a storage-permission check, a walk that collects files under a
 * folder, a mount-state test and a MIME lookup from a file name or URL. Each helper works on its
 * own, with no shared state between them.
 */
package tech.belnetro.abrino.sync.autoUpload;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AutoUploadUtils {


    /**
     * Always true below Android M, otherwise both storage permissions must not return
     * PERMISSION_DENIED.
     */
    public static boolean checkStoragePermission(Context context) {
        return ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (
                context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                        && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED)));

    }


    // Collects all files below the folder, skipping hidden sub-folders
    public static List<File> listFilesRecursively(File folder) {
        List<File> files = new ArrayList<>();
        // A FIFO queue walks the folder tree breadth-first, so files nearer the root come first.
        Queue<File> queue = new LinkedList<File>();
        // listFiles returns null when the folder is not a directory or cannot be read, and the
        // result is then an empty list.
        if (folder.listFiles() != null) {
            queue.addAll(Arrays.asList(folder.listFiles()));
            while (!queue.isEmpty()) {
                File file = queue.remove();
                // A hidden directory is skipped together with its contents. Hidden files are still
                // collected, because only directories are checked with isHidden.
                if (file.isDirectory() && !file.isHidden()) {
                    File[] children = file.listFiles();
                    if (children != null) {
                        queue.addAll(Arrays.asList(children));
                    }
                } else if (!file.isDirectory()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    public static boolean isExternalStorageMounted() {
        String ext = Environment.getExternalStorageState();
        // Only the MEDIA_MOUNTED state counts; the read-only state returns false.
        return ext.equals(Environment.MEDIA_MOUNTED);
    }

    public static String getMimeType(String url) {
        String type = null;
        if (url != null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                // An extension the map does not know, or a null url, gives a null result.
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }
        return type;
    }
}
