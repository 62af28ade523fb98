package com.draveto.picturegrid.artframe.album;

/**
 * One file of the album folder: its index in the folder listing, last-modified time, path and
 * name.
 */
public class ImageModern {
    private int id;
    private long createTime;
    private String filePath;
    private String fileName;

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
