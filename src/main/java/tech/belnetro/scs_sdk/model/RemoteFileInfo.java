package tech.belnetro.scs_sdk.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Size, revision and modified time are kept as the strings received, without parsing.
 */
public class RemoteFileInfo {
    
    private String path = null;
    private String name = null;
    private String hash = null;
    private String size = null;
    private String revision = null;
    private String mimeType = null;
    private String thumbnail = null;
    private String owner = null;
    private String link = null;
    private String modified = null;
    private String previewUrl = null;
    
    public RemoteFileInfo(String path,
        String name, 
        String hash, 
        String size,
        String revision,
        String mimeType,
        String link) {
        setPath(path);
        setName(name);
        setHash(hash);
        setSize(size);
        setRevision(revision);
        setMimeType(mimeType);
        setLink(link);
    }
    
    /**
     * Same as the short form, plus owner, thumbnail, preview URL and modified time, which the
     * short form leaves null.
     */
    public RemoteFileInfo(String path,
        String name, 
        String hash, 
        String size,
        String revision,
        String mimeType,
        String previewUrl,
        String modified,
        String thumnailUrl,
        String owner,
        String link) {
        this(path, name, hash, size, revision, mimeType, link);
        setOwner(owner);
        setThumbnail(thumnailUrl);
        setPreviewUrl(previewUrl);
        setModified(modified);
    }

    /**
     * The path is URL-decoded once here, so "a%20b" is stored as "a b", and a literal '+' also
     * turns into a space. UTF-8 is a charset every Java platform must support, so the catch does
     * not run in practice.
     */
    private void setPath(String path) {
        try {
            this.path = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getPath() {
        return path;
    }

    public String getOwner() {
        return owner;
    }

    private void setOwner(String owner) {
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    private void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getHash() {
        return hash;
    }

    private void setHash(String hash) {
        this.hash = hash;
    }

    public String getSize() {
        return size;
    }

    private void setSize(String size) {
        this.size = size;
    }

    public String getModified() {
        return modified;
    }

    public String getRevision() {
        return revision;
    }
    
    public String getMimeType() {
        return mimeType;
    }

    private void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    private void setRevision(String revision) {
        this.revision = revision;
    }

    private void setLink(String link) {
        this.link = link;
    }

    private void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    private void setModified(String modified) {
        this.modified = modified;
    }
}
