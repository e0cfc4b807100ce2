package app.voicemail.utils;

import android.database.Cursor;

/** Cursor helpers. */
public final class CursorUtils {

    private CursorUtils() {
    }

    /** Closes the cursor; a null cursor is ignored. */
    public static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
