package com.dorsalia.voiceeffects.pojoclass;

import android.net.Uri;

/**
 * One audio file of a list, or (flag set) a placeholder row that stands for an ad slot and holds
 * no song.
 */
public class Song {
    private String song_name;
    private String fullpath;
    private Uri albumArtUri;
    private String artist_name;
    private String album_name;
    /**
     * Length in milliseconds, as the media store gives it.
     */
    private int duration;
    private boolean flag;
    public boolean isSelected;

    public Song(String song_name, String fullpath, Uri albumArtUri, String artist_name, String album_name, int duration) {
        this.song_name = song_name;
        this.fullpath = fullpath;
        this.albumArtUri = albumArtUri;
        this.artist_name = artist_name;
        this.album_name = album_name;
        this.duration = duration;
    }

    public Song(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getSong_name() {
        return song_name;
    }

    public String getFullpath() {
        return fullpath;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public int getDuration() {
        return duration;
    }
}
