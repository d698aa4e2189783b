/*
 * Checks that MyDatabaseHelper stores rows of three text values, returns them from getValues with
 * the first-added row first, and deletes a row by its name.
 */
package com.dorsalia.voiceeffects;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseHelperTest {

    @Test
    public void addsListsAndDeletesByName() {
        MyDatabaseHelper db = new MyDatabaseHelper(RuntimeEnvironment.getApplication());
        // An apostrophe in the name must survive both insert and delete.
        db.addValues("Robot's", "-5", "1.25");
        db.addValues("Echo", "3", "0.8");
        Cursor c = db.getValues();
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Robot's", c.getString(0));
        // Numbers go in as strings and must parse back to the same values.
        assertEquals(-5, Integer.parseInt(c.getString(1)));
        assertEquals(1.25, Double.parseDouble(c.getString(2)), 0);
        db.deleteValue("Robot's");
        c = db.getValues();
        // Only the row with the given name is removed.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Echo", c.getString(0));
    }
}
