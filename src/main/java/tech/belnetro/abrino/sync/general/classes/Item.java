/*
 * Represents a serializable file or folder entry, with an optional child list for folders and a
 * selection flag that the constructor does not set. The constructor fixes the stored type once,
 * deriving a MIME type from the path when an empty one is given. getImageResource, by contrast,
 * derives the MIME type again from the current path on every call and maps it to a drawable by
 * keyword. getMimeType is the shared step: it turns the path's extension into a MIME string
 * through Android's MimeTypeMap and never returns null.
 */
package tech.belnetro.abrino.sync.general.classes;

import android.webkit.MimeTypeMap;

import java.io.Serializable;
import java.util.List;

import tech.belnetro.abrino.sync.R;

public class Item implements Serializable {
    int id;
    String title;
    String path;
    String thumbnailPath;
    String type;
    long size;
    List<Item> items;
    boolean isSelect;
    boolean isCollection;
    String fileHash;
    long createDate;
    String lastModificationDate;


    public Item() {
    }

    /**
     * The path must be assigned before the type branch, because getMimeType reads the path field.
     */
    public Item(int id, String title, String type, String path, String thumbnailPath, long size, boolean isCollection, List<Item> items, String fileHash, long createDate, String lastModificationDate) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.thumbnailPath = thumbnailPath;
        this.items = items;
        this.size = size;
        this.isCollection = isCollection;
        this.fileHash = fileHash;
        // A null type becomes "unknown". An empty type on a non-collection is derived from the
        // path and stays empty if no mapping is found. Any other value, including an empty type on
        // a collection, is kept as given.
        if (type != null) {
            if (type.length() == 0 && !isCollection) {
                this.type = getMimeType();
            } else {
                this.type = type;
            }
        } else {
            this.type = "unknown";
        }

        this.createDate = createDate;
        this.lastModificationDate = lastModificationDate;

    }


    /**
     * Collections always get the folder icon. For files the first matching keyword wins, so
     * "application/zip" picks the zip icon and "text/plain" the document icon. An unmatched or
     * empty type keeps the generic file icon. The stored type field is not consulted.
     */
    public int getImageResource() {
        int resourceId = R.drawable.ic_other_file;
        if (isCollection) {
            resourceId = R.drawable.ic_folder_special;

        } else {
            String type = getMimeType();
            if (type != null) {
                if (type.contains("image")) {
                    resourceId = R.drawable.ic_photo;
                } else if (type.contains("video")) {
                    resourceId = R.drawable.ic_movie;

                } else if (type.contains("audio")) {
                    resourceId = R.drawable.ic_music_note;
                } else if (type.contains("zip") || type.contains("rar")) {
                    resourceId = R.drawable.ic_zip_file;
                } else if (type.contains("pdf")) {
                    resourceId = R.drawable.ic_pdf_file;
                } else if (type.contains("text") | type.contains("docx")) {
                    resourceId = R.drawable.ic_doc_file;
                }
            }
        }
        return resourceId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }


    public List<Item> getItems() {
        return items;
    }


    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Selection starts false, since the constructor leaves it unset.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String doAction(String action) {
        return null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }


    @Override
    public String toString() {
        return title;
    }

    public boolean isCollection() {
        return isCollection;
    }

    /**
     * Example: the path "/a/b.mp4" yields the extension "mp4", which is then looked up. When the
     * library extracts no extension, the fallback takes the text after the last dot, or the whole
     * path if it has no dot.
     */
    public String getMimeType() {
        String type = "";
        if (path != null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            if (extension != null && extension.length() > 0) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            } else {
                String[] splits = path.split("\\.");
                String ext = splits[splits.length - 1];
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
        }

        // A null path or a failed lookup ends as the empty string, so callers can call contains on
        // the result.
        if (type == null) {
            type = "";
        }

        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * This int overload widens to the long field and stores the same value as setSize(long).
     */
    public void setSize(int size) {
        this.size = size;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(String lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
