/*
 * Describes one remote file or folder entry as plain strings. It is filled once through one of two
 * constructors and is then readable only through getters, since every setter is private. The long
 * constructor chains to the short one and then adds checksums, id and length, so the short form
 * leaves those four null. Only the path is transformed: it is URL-decoded, while every other value
 * is stored exactly as passed.
 */
package tech.belnetro.scs_sdk.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Dates, content length and content type are kept as the strings received, without parsing.
 */
public class RemoteFileInfo {
    
    private String path = null;
    private String name = null;
    private String creationDate = null;
    private String lastModified = null;
    private String contentType = null;
    private String isCollection = null;
    private String md5 = null;
    private String sha1 = null;
    private String share = null;
    private String contentLength = null;
    private String id = null;
    
    public RemoteFileInfo(String path,
        String name, 
        String creationDate, 
        String lastModified,
        String contentType,
        String isCollection,
        String share) {
        setPath(path);
        setName(name);
        setCreationDate(creationDate);
        setLastModified(lastModified);
        setContentType(contentType);
        setIsCollection(isCollection);
        setShare(share);
    }
    
    /**
     * Same as the short form, plus sha1, md5, id and content length, which the short form leaves
     * null.
     */
    public RemoteFileInfo(String path,
        String name, 
        String creationDate, 
        String lastModified,
        String contentType,
        String isCollection,
        String id,
        String contentLength,
        String md5,
        String sha1,
        String share) {
        // The parameter order here is id, contentLength, md5, sha1, share, which differs from the
        // field order, so callers must pass the positional strings in this sequence.
        this(path, name, creationDate, lastModified, contentType, isCollection, share);
        setSha1(sha1);
        setMd5(md5);
        setId(id);
        setContentLength(contentLength);
    }

    private void setPath(String path) {
        try {
            // URLDecoder turns both %XX escapes and '+' into characters, so "/a%20b+c" is stored
            // as "/a b c". A malformed escape such as "%G1" makes decode throw
            // IllegalArgumentException, which this catch does not handle.
            this.path = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, path would stay null.
            e.printStackTrace();
        }
    }

    public String getPath() {
        return path;
    }

    public String getSha1() {
        return sha1;
    }

    private void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getName() {
        return name;
    }

    private void setMd5(String md5) {
        this.md5 = md5;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getCreationDate() {
        return creationDate;
    }

    private void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getLastModified() {
        return lastModified;
    }

    private void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }
    
    public String getIsCollection() {
        return isCollection;
    }

    private void setIsCollection(String isCollection) {
        this.isCollection = isCollection;
    }

    private void setContentType(String contentType) {
        this.contentType = contentType;
    }

    private void setShare(String share) {
        this.share = share;
    }

    private void setId(String id) {
        this.id = id;
    }

    private void setContentLength(String contentLength) {
        this.contentLength = contentLength;
    }
}
