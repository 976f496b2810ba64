package com.obrono.Utility;

import android.database.Cursor;

public class CursorUtil {

    /**
     * True for a null cursor or one with no rows. Otherwise the cursor is left on its first row.
     */
    public static boolean isEmpty(Cursor cursor) {
        return cursor == null || !cursor.moveToFirst();
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
