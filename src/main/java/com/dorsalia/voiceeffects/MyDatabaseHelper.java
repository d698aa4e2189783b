package com.dorsalia.voiceeffects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the user's custom effects: a name with the pitch shift and tempo it was saved with, both
 * kept as text.
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "custom_effects.db";
    private static final String TABLE = "effects";

    public MyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (name TEXT, pitch TEXT, tempo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every saved effect in the order it was added: column 0 the name, 1 the pitch shift, 2 the
     * tempo. The caller owns the cursor.
     */
    public Cursor getValues() {
        return getReadableDatabase().query(TABLE, new String[]{"name", "pitch", "tempo"},
                null, null, null, null, "rowid");
    }

    public void addValues(String name, String pitch, String tempo) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pitch", pitch);
        values.put("tempo", tempo);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Removes every effect stored under exactly this name.
     */
    public void deleteValue(String name) {
        getWritableDatabase().delete(TABLE, "name = ?", new String[]{name});
    }
}
