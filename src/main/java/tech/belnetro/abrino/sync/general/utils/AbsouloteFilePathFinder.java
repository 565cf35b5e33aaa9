/*
 * Resolves a Uri to a file-system path in three steps: a file Uri gives its own path, a document
 * Uri on API 19 and up is mapped by its provider authority, and any other content Uri is looked up
 * in its provider's data column through getDataColumn.
 */
package tech.belnetro.abrino.sync.general.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked or broadcast Uri into a file path. Returns null when the provider gives no
 * path.
 */
public class AbsouloteFilePathFinder {

    public static String getPath(Context context, Uri uri) {
        // The scheme is compared without regard to case, and a Uri with no scheme fails this test.
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:DCIM/a.jpg", "image:42" or a download row id
            String documentId = DocumentsContract.getDocumentId(uri);
            // The limit of 2 keeps any later colons inside the path part, and an id with no colon
            // yields a single part.
            String[] parts = documentId.split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(parts[0]))
                    return Environment.getExternalStorageDirectory() + "/" + (parts.length > 1 ? parts[1] : "");
                // A non-primary volume is taken to be mounted under /storage by its id, so
                // "ABCD:Music/x.mp3" becomes "/storage/ABCD/Music/x.mp3".
                return "/storage/" + parts[0] + "/" + (parts.length > 1 ? parts[1] : "");
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A "raw:" id carries the file path itself after the prefix.
                if ("raw".equals(parts[0]))
                    return parts[1];
                // Any other download id is treated as a numeric row id, and Long.parseLong throws
                // NumberFormatException if it is not one.
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId)), null, null);
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                Uri contentUri;
                if ("image".equals(parts[0]))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(parts[0]))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(parts[0]))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                else
                    contentUri = MediaStore.Files.getContentUri("external");
                // The media kind picks the table, and the part after the colon is matched against
                // its _id column.
                return getDataColumn(context, contentUri, "_id=?", new String[]{parts[1]});
            }
        }

        // Content Uris not handled above, including document Uris of other authorities, are
        // queried directly.
        if ("content".equalsIgnoreCase(uri.getScheme()))
            return getDataColumn(context, uri, null, null);
        return null;
    }

    /**
     * Returns the data column of the first matching row, or null when the query gives no cursor or
     * no rows.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } finally {
            // The cursor is closed on every path, including when getColumnIndexOrThrow throws.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
