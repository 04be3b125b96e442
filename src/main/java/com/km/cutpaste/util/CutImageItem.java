package com.km.cutpaste.util;

/**
 * One saved cut in the paste list: the file path and its last-modified time.
 */
public class CutImageItem {

    /**
     * Null until set.
     */
    private String path;
    /**
     * 0 until set.
     */
    private long lastModified;

    public CutImageItem() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
