/*
 * A mutable bean with four String fields that are filled one at a time through setters. Because it
 * is Serializable, an instance can be put into an Intent or a Bundle as a Serializable extra.
 */
package com.gallavex.model;

import java.io.Serializable;

/**
 * An event video: where to download it, the file name it is saved under, and its pictures.
 */
public class Video implements Serializable {

    /**
     * A fixed version id. Java serialization compares it on read, so changing it makes instances
     * serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String videoPath;
    private String videoName;
    private String thumbnailPath;
    private String teaserPath;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setTeaserPath(String teaserPath) {
        this.teaserPath = teaserPath;
    }
}
