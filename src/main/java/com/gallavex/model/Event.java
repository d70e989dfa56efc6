/*
 * Serializable bundle of one event's data that the event screens receive through intents and
 * fragment arguments. Scalars stay as strings. The video and location lists start empty and grow
 * only through addVideo and addLocation. The four media arrays stay null until their setters run.
 * getVideoThumbnails builds a new list from videos on every call.
 */
package com.gallavex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An event with its videos, official media, users' photos and locations. It is passed between
 * the event screens in intents.
 */
public class Event implements Serializable {

    /**
     * Serializing an Event also writes everything in videos and locations, so every element must
     * be Serializable or writing fails with NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    private int eid;
    private String title;
    private String status;
    private String description;
    private String sdate;
    private String edate;
    private String image;
    private ArrayList<Video> videos = new ArrayList<Video>();
    /**
     * The media arrays are null, not empty, until set, and the getters return the array itself, so
     * readers check for null as the event fragments do.
     */
    private String[] eventMedia;
    private String[] eventMediaThumbnails;
    private String[] userMedia;
    private String[] userMediaThumbnails;
    private ArrayList<Location> locations = new ArrayList<Location>();

    public int getEid() {
        return eid;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getEdate() {
        return edate;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void addVideo(Video video) {
        videos.add(video);
    }

    /**
     * Returns the live list, so adding to or removing from it changes this event.
     */
    public List<Video> getVideos() {
        return videos;
    }

    /**
     * The thumbnail paths of the videos, in the order of getVideos().
     */
    public List<String> getVideoThumbnails() {
        // Built fresh on each call. Two videos give a two-element list in the same order as
        // getVideos(), and a video whose thumbnail path is null leaves null in its slot.
        List<String> thumbnails = new ArrayList<String>();
        for (Video video : videos) {
            thumbnails.add(video.getThumbnailPath());
        }
        return thumbnails;
    }

    public void setEventMedia(String[] eventMedia) {
        this.eventMedia = eventMedia;
    }

    public String[] getEventMediaThumbnails() {
        return eventMediaThumbnails;
    }

    public void setEventMediaThumbnails(String[] eventMediaThumbnails) {
        this.eventMediaThumbnails = eventMediaThumbnails;
    }

    public void setUserMedia(String[] userMedia) {
        this.userMedia = userMedia;
    }

    public String[] getUserMediaThumbnails() {
        return userMediaThumbnails;
    }

    public void setUserMediaThumbnails(String[] userMediaThumbnails) {
        this.userMediaThumbnails = userMediaThumbnails;
    }

    public void addLocation(Location location) {
        locations.add(location);
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }
}
