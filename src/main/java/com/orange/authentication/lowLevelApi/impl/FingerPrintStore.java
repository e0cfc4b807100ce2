/*
 * Keeps one text value per key under the "fingerprint" path of whichever provider base URI the
 * caller passes in. Rows are matched on column l, the value sits in m and rows are addressed by id
 * k, the same names as the FingerPrints table in SsoDatabaseHelper. Nothing is cached, so each
 * call is a separate provider round trip.
 */
package com.orange.authentication.lowLevelApi.impl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FingerPrintStore {

    /**
     * The value is read from the cursor's extras Bundle under "m", not from a column, so null
     * comes back when the query returns null, matches no row, or the provider attaches no extras.
     */
    protected static String getFingerPrint(String key, Context context, Uri contentUri) {
        String result = null;
        ContentResolver contentResolver = context.getContentResolver();
        String whereClause = "l=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = key;
        Cursor cursor = contentResolver.query(Uri.withAppendedPath(contentUri, "fingerprint"), null, whereClause, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.getExtras() != null) {
                        cursor.moveToFirst();
                        result = cursor.getExtras().getString("m");
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    protected static void saveFingerPrint(String key, String fingerprint, Context context, Uri contentUri) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        String whereClause = "l=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = key;
        String[] projection = new String[1];
        projection[0] = "k";
        Uri fingerprintUri = Uri.withAppendedPath(contentUri, "fingerprint");
        values.put("l", key);
        values.put("m", fingerprint);

        // Works as an upsert: only the k ids are fetched, then each matching row is updated
        // through its id URI, so duplicates of a key all get the new value. With no match, or a
        // null cursor, one new row is inserted.
        Cursor cursor = contentResolver.query(fingerprintUri, projection, whereClause, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        Long id = cursor.getLong(cursor.getColumnIndex("k"));
                        Uri update_uri = ContentUris.withAppendedId(fingerprintUri, id);
                        contentResolver.update(update_uri, values, null, null);
                    } while (cursor.moveToNext());
                } else {
                    contentResolver.insert(fingerprintUri, values);
                }
            } finally {
                cursor.close();
            }
        } else {
            contentResolver.insert(fingerprintUri, values);
        }
    }

    /**
     * Removes every row whose l equals the key; an unknown key deletes nothing.
     */
    protected static void deleteFingerPrint(String key, Context context, Uri contentUri) {
        ContentResolver contentResolver = context.getContentResolver();
        String whereClause = "l=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = key;
        contentResolver.delete(Uri.withAppendedPath(contentUri, "fingerprint"), whereClause, whereArgs);
    }

    /**
     * True only when the query yields at least one row for the key; m is never read, so a row with
     * a null value still counts.
     */
    protected static boolean hasFingerPrint(String key, Context context, Uri contentUri) {
        boolean result = false;
        ContentResolver contentResolver = context.getContentResolver();
        String whereClause = "l=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = key;
        String[] projection = new String[1];
        projection[0] = "k";
        Cursor cursor = contentResolver.query(Uri.withAppendedPath(contentUri, "fingerprint"), projection, whereClause, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

}
