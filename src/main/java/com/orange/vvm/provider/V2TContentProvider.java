/*
 * Answers every query with a one-row cursor holding the current V2T option flag, read from the
 * settings object the dependency resolver supplies; insert, update, delete and getType do nothing
 * and return null or 0.
 */
package com.orange.vvm.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.settings.SourceSettings;

/**
 * Exposes whether the V2T option is enabled.
 */
public class V2TContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Settings are fetched on each query, so the cursor shows the flag at query time; the URI,
        // projection, selection, arguments and sort order are all ignored.
        SourceSettings accountSettings = DependencyResolver.getInstance().getNetworkClient();

        String[] columns = new String[] { "_id", "v2t_option_enabled" };
        MatrixCursor matrixCursor = new MatrixCursor(columns);

        boolean v2tEnabled = accountSettings.isV2tOptionEnabled();

        // The row id is always 0, and the boolean goes in the second column as an object value.
        matrixCursor.addRow(new Object[] { 0, v2tEnabled });

        return matrixCursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
