/*
 * Serves the WAS database's Identities and wasParameters tables through content URIs. attachInfo
 * builds them from the manifest authority and keeps them in static WasUris fields. delete, insert,
 * query and update first require the caller to be signed like this app. From API 23, Identities
 * values are encrypted on insert and update and decrypted into cursor extras on single-row
 * queries. Below 23 they are stored and returned as given, and wasParameters is always plain.
 */
package com.orange.authentication.lowLevelApi.impl;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;

public class WasContentProvider extends ContentProvider {

    private WasDatabaseHelper databaseHelper;

    /**
     * A caller whose signing certificates differ from this app's gets a SecurityException.
     */
    private void checkCallerSignature() {

        PackageManager pm = getContext().getPackageManager();
        int granted = pm.checkSignatures(getContext().getApplicationInfo().uid, Binder.getCallingUid());
        if (granted != PackageManager.SIGNATURE_MATCH) {
            throw new SecurityException("Access deny, NOT granted to Was Content Provider.");
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);

        // Matcher codes are: 1 identities, 2 one identity, 3 parameters, 4 one parameter.
        WasUris.AUTHORITY = info.authority;
        WasUris.CONTENT_URI = Uri.parse("content://" + WasUris.AUTHORITY);
        WasUris.PARAMETER_URI = Uri.parse("content://" + WasUris.AUTHORITY + "/wasparameter");

        WasUris.URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        WasUris.URI_MATCHER.addURI(WasUris.AUTHORITY, null, 1);
        WasUris.URI_MATCHER.addURI(WasUris.AUTHORITY, "#", 2);
        WasUris.URI_MATCHER.addURI(WasUris.AUTHORITY, "wasparameter", 3);
        WasUris.URI_MATCHER.addURI(WasUris.AUTHORITY, "wasparameter/#", 4);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;

        checkCallerSignature();
        // Item URIs delete by the id in the last segment, using column zz for identities and dd
        // for parameters, and ignore where and whereArgs.
        if (WasUris.URI_MATCHER.match(uri) == 2) {
            //Remove one identity
            long Id = ContentUris.parseId(uri);
            count = db.delete("Identities", "zz=" + Id, null);
        } else if (WasUris.URI_MATCHER.match(uri) == 1) {
            //remove identities
            count = db.delete("Identities", where, whereArgs);
        } else if (WasUris.URI_MATCHER.match(uri) == 4) {
            //Remove one parameter
            long Id = ContentUris.parseId(uri);
            count = db.delete("wasParameters", "dd=" + Id, null);
        } else if (WasUris.URI_MATCHER.match(uri) == 3) {
            //remove parameter
            count = db.delete("wasParameters", where, whereArgs);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the given URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs give null rather than an exception.
        switch (WasUris.URI_MATCHER.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/was_identities";
            case 2:
                return "vnd.android.cursor.item/was_identities";
            case 3:
                return "vnd.android.cursor.dir/was_parameters";
            case 4:
                return "vnd.android.cursor.item/was_parameters";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues cv) {
        long rowID;
        Uri _uri;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        checkCallerSignature();
        if (cv == null) {
            throw new IllegalArgumentException("Could not insert empty values.");
        }
        if (WasUris.URI_MATCHER.match(uri) == 1) {
            // Encryption applies only from API 23, the level where the KeyGenParameterSpec used by
            // EncryptionHelper appears. Below it, identity rows are stored as given.
            if (Build.VERSION.SDK_INT >= 23) {
                rowID = db.insert("Identities", null, EncryptionHelper.encryptValues(getContext(), cv));
            } else {
                rowID = db.insert("Identities", null, cv);
            }
            // A row id of -1 means the insert failed.
            if (rowID > 0) {
                _uri = WasUris.CONTENT_URI;
            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }
        } else if (WasUris.URI_MATCHER.match(uri) == 3) {
            rowID = db.insert("wasParameters", null, cv);
            if (rowID > 0) {
                _uri = WasUris.PARAMETER_URI;
            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        _uri = ContentUris.withAppendedId(_uri, rowID);
        getContext().getContentResolver().notifyChange(_uri, null);
        return _uri;
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new WasDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        Cursor cursor;
        checkCallerSignature();
        if (WasUris.URI_MATCHER.match(uri) == 1) {
            builder.setTables("Identities");
            cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Decryption follows the same API 23 rule as insert, and decryptCursor changes nothing
            // unless exactly one row was returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor = EncryptionHelper.decryptCursor(getContext(), cursor);
                }
            }
        } else if (WasUris.URI_MATCHER.match(uri) == 3) {
            builder.setTables("wasParameters");
            cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Lets the cursor refresh when delete, insert or update notifies this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues cv, String selection, String[] selArgs) {
        // Only item URIs reach the update, which targets this id and ignores selection and
        // selArgs.
        long ID = ContentUris.parseId(uri);
        String tabName;
        String key;

        checkCallerSignature();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        int updateCount;
        if (WasUris.URI_MATCHER.match(uri) == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Each encrypted column needs its companion column in the same values to rebuild
                // the alias used at insert.
                cv = EncryptionHelper.encryptValues(getContext(), cv);
            }
            key = "zz=" + ID;
            tabName = "Identities";
        } else if (WasUris.URI_MATCHER.match(uri) == 4) {
            key = "dd=" + ID;
            tabName = "wasParameters";
        } else {
            throw new IllegalArgumentException("Invalid URI " + uri);
        }

        updateCount = db.update(tabName, cv, key, null);
        getContext().getContentResolver().notifyChange(uri, null);

        return updateCount;
    }
}
