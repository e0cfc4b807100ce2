package app.voicemail.omtp.shared.core.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and cursors, ignoring null and any failure to close.
 */
public final class Closeables {

    private Closeables() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that does not close
            }
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
