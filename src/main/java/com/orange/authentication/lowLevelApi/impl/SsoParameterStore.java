package com.orange.authentication.lowLevelApi.impl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationApi;

import java.security.MessageDigest;

/**
 * Class SsoParameterStore.
 */
public class SsoParameterStore {


    /**
     * Gets the parameter uri.
     *
     * @param context the context
     * @return the parameter uri
     */
    private static Uri getParameterUri(Context context) {
        // Resolved on every call. SsoProviderResolver caches only a non-null provider URI, and
        // gives null below Android M.
        Uri providerUri = SsoProviderResolver.getProviderUri(context);
        return providerUri == null ? null : Uri.withAppendedPath(providerUri, "ssoparameter");
    }

    /**
     * Compute class name digest.
     *
     * @return the Base64 encoded SHA-512 digest of the API class name, or null on failure
     */
    protected static String computeClassNameDigest() {
        // The digest depends only on the API class's canonical name, so moving or renaming that
        // class changes it. The 64-byte SHA-512 gives 88 Base64 chars, which DEFAULT wraps after
        // 76 and ends with a newline. Any exception gives null.
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            byte[] classbytes = LowLevelAuthenticationApi.class.getCanonicalName().getBytes("UTF-8");
            messageDigest.update(classbytes, 0, classbytes.length);
            result = new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            String message = "digest pb while getting:" + e.getMessage();
            result = null;
        }
        return result;
    }

    /**
     * Save parameter.
     *
     * @param context    the context
     * @param parameter  the parameter
     * @param valueBytes the value
     */
    protected static void saveParameter(Context context, String parameter, byte[] valueBytes) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        String whereClause = "i=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = parameter;
        String[] projection = new String[1];
        projection[0] = "h";
        values.put("i", parameter);
        // Values are stored as Base64 text in column j. DEFAULT adds newlines, which decode
        // accepts, e.g. bytes {1,2,3} become "AQID\n".
        String valueString = new String(Base64.encode(valueBytes, Base64.DEFAULT));
        values.put("j", valueString);
        Uri parameterUri = SsoParameterStore.getParameterUri(context);
        if (parameterUri == null) {
            return;
        }

        Cursor cursor = contentResolver.query(parameterUri, projection, whereClause, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        Long id = cursor.getLong(cursor.getColumnIndex("h"));
                        Uri updateUri = ContentUris.withAppendedId(parameterUri, id);
                        contentResolver.update(updateUri, values, null, null);
                    } while (cursor.moveToNext());
                } else {
                    contentResolver.insert(parameterUri, values);
                }
            } finally {
                cursor.close();
            }
        } else {
            contentResolver.insert(parameterUri, values);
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
        // Null when no provider is found, no row matches, the query returns null or the stored text fails to decode.
        // With several matches only the first is read.
        byte[] result = null;
        String whereClause = "i=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = parameter;
        Uri parameterUri = SsoParameterStore.getParameterUri(context);
        if (parameterUri == null) {
            return result;
        }
        Cursor cursor = context.getContentResolver().query(parameterUri, null, whereClause, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String value = cursor.getString(cursor.getColumnIndex("j"));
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
        // Removes every row with this name.
        Uri deleteUri = SsoParameterStore.getParameterUri(context);
        if (deleteUri == null) {
            return;
        }
        String whereClause = "i=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = parameter;
        context.getContentResolver().delete(deleteUri, whereClause, whereArgs);
    }

}
