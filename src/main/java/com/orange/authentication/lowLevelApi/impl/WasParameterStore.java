/*
 * Stores byte values by name under the fixed WasUris.PARAMETER_URI, using column cc for the name,
 * bb for the Base64 text and dd for the row id. saveParameter encodes and upserts, loadParameter
 * decodes the first match, and deleteParameter removes by name. Unlike SsoParameterStore, no
 * provider lookup happens, so every call goes straight to this URI.
 */
package com.orange.authentication.lowLevelApi.impl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

/**
 * Class WasParameterStore.
 */
public class WasParameterStore {

    /**
     * Save parameter.
     *
     * @param context    the context
     * @param parameter  the parameter
     * @param valueBytes   the value
     */
    protected static void saveParameter(Context context, String parameter, byte[] valueBytes) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
        String whereClause = "cc=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = parameter;
        String[] projection = new String[1];
        projection[0] = "dd";
		values.put("cc", parameter);
		// Base64.DEFAULT wraps lines and ends with a line break, so the bytes 1, 2, 3 are stored
		// as "AQID" plus a newline; loadParameter decodes with the same flag.
		String valueString = new String(Base64.encode(valueBytes, Base64.DEFAULT));
		values.put("bb", valueString);
        Cursor cursor = contentResolver.query(WasUris.PARAMETER_URI, projection, whereClause, whereArgs, null);
		if (cursor != null) {
			try {
				// Every row already holding this name is updated through its dd id; with none, or
				// a null cursor, one row is inserted.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do
					{
						Long id = cursor.getLong(cursor.getColumnIndex("dd"));
						Uri update_uri = ContentUris.withAppendedId(WasUris.PARAMETER_URI, id);
						contentResolver.update(update_uri, values, null, null);
					} while (cursor.moveToNext());
				} else {
					contentResolver.insert(WasUris.PARAMETER_URI, values);
				}
			} finally {
				cursor.close();
			}
		} else {
			contentResolver.insert(WasUris.PARAMETER_URI, values);
		}
    }

    /**
     * Load parameter.
     *
     * @param context   the context
     * @param parameter the parameter
     * @return the decoded value bytes, or null
     */
    protected static byte[] loadParameter(Context context, String parameter) {
		byte[] result = null;
		String whereClause = "cc=?";
		String[] whereArgs = new String[1];
		whereArgs[0] = parameter;
		String[] projection = new String[1];
		projection[0] = "bb";
        // Returns null when the query gives null or no row; a Base64 decode failure is caught and
        // also leaves null.
        Cursor cursor = context.getContentResolver().query(WasUris.PARAMETER_URI, projection, whereClause, whereArgs, null);
        if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
                    String value = cursor.getString(cursor.getColumnIndex("bb"));
                    result = Base64.decode(value, Base64.DEFAULT);
				}
			} catch (Exception e) {
                e.getMessage();
			} finally {
				cursor.close();
			}
		}
		return result;
    }

    /**
     * Delete parameter.
     *
     * @param context   the context
     * @param parameter the parameter
     */
    protected static void deleteParameter(Context context, String parameter) {
		String whereClause = "cc=?";
		String[] whereArgs = new String[1];
		whereArgs[0] = parameter;
        // Deletes every row with this name; an unknown name deletes nothing.
        context.getContentResolver().delete(WasUris.PARAMETER_URI, whereClause, whereArgs);
    }

}
