/*
 * Plain holder of seven song fields, each written only through its own setter with no checks, so a
 * field never set keeps its Java default: null for the five strings and 0 for duration and
 * albumId.
 */
package com.dorsalia.timelinedemo;

/**
 * One music entry of the media store, as TimeLineMainActivity.listOfSongs fills it.
 */
public class MediaItem {
    private String title;
    private String album;
    private String artist;
    private long duration;
    private String path;
    private long albumId;
    private String composer;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }
}
