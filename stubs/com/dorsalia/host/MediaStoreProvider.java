package com.dorsalia.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the device's media provider and media scanner (authority "media"):
 * MediaStore.Audio.Media (content://media/external/audio/media and .../internal/...) as an
 * in-memory SQLite table of the audio files on external storage. Before each call it indexes
 * external storage again, as the scanner would, so it sees files created, renamed or deleted
 * since; the flags set on a file stay while it exists. Selections, arguments and sort orders go
 * to SQLite as given. As on the device, deleting rows deletes their files, and an update ignores
 * the columns the store does not have.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> COLUMNS = List.of("_id", "_data", "_display_name", "title", "_size", "date_added",
            "date_modified", "duration", "is_music", "is_ringtone", "is_alarm", "is_notification", "album", "artist",
            "album_id", "composer");
    private static final List<String> EXTENSIONS = List.of("mp3", "wav", "aac", "aiff", "m4a", "ogg");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, duration INTEGER,"
                + " is_music INTEGER, is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER,"
                + " album TEXT DEFAULT '<unknown>', artist TEXT DEFAULT '<unknown>', album_id INTEGER, composer TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        scan(uri);
        return db.query("audio", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        scan(uri);
        for (String key : new ArrayList<>(values.keySet())) {
            if (!COLUMNS.contains(key)) values.remove(key);
        }
        return values.size() == 0 ? 0 : db.update("audio", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        scan(uri);
        try (Cursor c = db.query("audio", new String[]{"_data"}, selection, args, null, null, null)) {
            while (c.moveToNext()) new File(c.getString(0)).delete();
        }
        return db.delete("audio", selection, args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The scanner's pass: drops rows of files that are gone, adds new files, refreshes changed ones. */
    private synchronized void scan(Uri uri) {
        if (!uri.getPath().contains("/audio/media")) throw new IllegalArgumentException("Unknown URL " + uri);
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        Set<String> paths = new HashSet<>();
        for (File f : files) paths.add(f.getPath());
        try (Cursor c = db.query("audio", new String[]{"_data", "_size", "date_modified"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                File f = new File(c.getString(0));
                if (!paths.remove(f.getPath())) {
                    db.delete("audio", "_data=?", new String[]{f.getPath()});
                } else if (f.length() != c.getLong(1) || f.lastModified() / 1000 != c.getLong(2)) {
                    db.update("audio", describe(f), "_data=?", new String[]{f.getPath()});
                }
            }
        }
        for (String path : paths) {
            File f = new File(path);
            ContentValues v = describe(f);
            String p = f.getPath().toLowerCase();
            boolean ringtone = p.contains("/ringtones/"), alarm = p.contains("/alarms/"), notification = p.contains("/notifications/");
            String name = f.getName();
            v.put("_data", f.getPath());
            v.put("_display_name", name);
            v.put("title", name.substring(0, name.lastIndexOf('.')));
            v.put("date_added", System.currentTimeMillis() / 1000);
            v.put("is_music", !(ringtone || alarm || notification || p.contains("/podcasts/")));
            v.put("is_ringtone", ringtone);
            v.put("is_alarm", alarm);
            v.put("is_notification", notification);
            db.insert("audio", null, v);
        }
    }

    private static ContentValues describe(File f) {
        ContentValues v = new ContentValues();
        v.put("_size", f.length());
        v.put("date_modified", f.lastModified() / 1000);
        v.put("duration", Math.max(0, Device.durationMs(f.getPath(), 0)));
        return v;
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            String name = f.getName();
            if (f.isDirectory()) collect(f, out);
            else if (EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) out.add(f);
        }
    }
}
