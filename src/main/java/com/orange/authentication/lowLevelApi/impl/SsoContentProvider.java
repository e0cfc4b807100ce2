/*
 * Serves the SSO database's Identities, SsoParameters, FingerPrints and Version tables through
 * content URIs whose authority comes from the provider's manifest entry. attachInfo fills the
 * static SsoUris fields that every other method matches against. delete, insert, query and update
 * each first check that the caller shares this app's signing certificate. Writes to Identities and
 * FingerPrints pass through EncryptionHelper.encryptValues, and reads through decryptCursor, which
 * adds plaintext as extras on single-row results. SsoParameters and Version are stored and
 * returned as is.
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

public class SsoContentProvider extends ContentProvider {

    private SsoDatabaseHelper databaseHelper;

    /**
     * Only apps whose signing certificates match this app's pass. Calls from this app's own
     * process pass as well, since the calling uid is its own.
     */
    private void checkCallerSignature() {

        PackageManager pm = getContext().getPackageManager();
        int granted = pm.checkSignatures(getContext().getApplicationInfo().uid, Binder.getCallingUid());
        if (granted != PackageManager.SIGNATURE_MATCH) {
            throw new SecurityException("Access deny, NOT granted to Sso Content Provider.");
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);

        // SsoUris holds no values until this provider has been attached. Matcher codes are: 1
        // identities, 2 one identity, 3 parameters, 4 one parameter, 5 fingerprints, 6 one
        // fingerprint, 7 version. "#" matches a numeric last segment.
        SsoUris.AUTHORITY = info.authority;
        SsoUris.CONTENT_URI = Uri.parse("content://" + SsoUris.AUTHORITY);
        SsoUris.PARAMETER_URI = Uri.parse("content://" + SsoUris.AUTHORITY + "/ssoparameter");
        SsoUris.FINGERPRINT_URI = Uri.parse("content://" + SsoUris.AUTHORITY + "/fingerprint");
        SsoUris.VERSION_URI = Uri.parse("content://" + SsoUris.AUTHORITY + "/version");

        SsoUris.URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        SsoUris.URI_MATCHER.addURI(SsoUris.AUTHORITY, null, 1);
        SsoUris.URI_MATCHER.addURI(SsoUris.AUTHORITY, "#", 2);
        SsoUris.URI_MATCHER.addURI(SsoUris.AUTHORITY, "ssoparameter", 3);
        SsoUris.URI_MATCHER.addURI(SsoUris.AUTHORITY, "ssoparameter/#", 4);
        SsoUris.URI_MATCHER.addURI(SsoUris.AUTHORITY, "fingerprint", 5);
        SsoUris.URI_MATCHER.addURI(SsoUris.AUTHORITY, "fingerprint/#", 6);
        SsoUris.URI_MATCHER.addURI(SsoUris.AUTHORITY, "version", 7);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;

        checkCallerSignature();
        // Item URIs delete by the id in the last segment and ignore where and whereArgs; for
        // example, .../ssoparameter/7 runs "h=7" on SsoParameters. Directory URIs pass the
        // caller's where clause through.
        if (SsoUris.URI_MATCHER.match(uri) == 2) {
            //Remove one identity
            long Id = ContentUris.parseId(uri);
            count = db.delete("Identities", "a=" + Id, null);
        } else if (SsoUris.URI_MATCHER.match(uri) == 1) {
            //remove identities
            count = db.delete("Identities", where, whereArgs);
        } else if (SsoUris.URI_MATCHER.match(uri) == 4) {
            //Remove one parameter
            long Id = ContentUris.parseId(uri);
            count = db.delete("SsoParameters", "h=" + Id, null);
        } else if (SsoUris.URI_MATCHER.match(uri) == 3) {
            //remove parameters
            count = db.delete("SsoParameters", where, whereArgs);
        } else if (SsoUris.URI_MATCHER.match(uri) == 6) {
            //Remove one fingerprint
            long Id = ContentUris.parseId(uri);
            count = db.delete("FingerPrints", "k=" + Id, null);
        } else if (SsoUris.URI_MATCHER.match(uri) == 5) {
            //remove fingerprints
            count = db.delete("FingerPrints", where, whereArgs);
        } else {
            // The version URI (code 7) cannot be deleted through this provider.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the given URI are notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Version has no MIME type here, so code 7 and unknown URIs give null.
        switch (SsoUris.URI_MATCHER.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/sso_identities";
            case 2:
                return "vnd.android.cursor.item/sso_identities";
            case 3:
                return "vnd.android.cursor.dir/sso_parameters";
            case 4:
                return "vnd.android.cursor.item/sso_parameters";
            case 5:
                return "vnd.android.cursor.dir/sso_fingerprints";
            case 6:
                return "vnd.android.cursor.item/sso_fingerprints";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues cv) {
        long rowID;

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        checkCallerSignature();
        if (cv == null) {
            throw new IllegalArgumentException("Could not insert empty values.");
        }
        Uri _uri;
        if (SsoUris.URI_MATCHER.match(uri) == 1) {
            // encryptValues writes its result into a new ContentValues, so the caller's cv is left
            // unchanged.
            rowID = db.insert("Identities", null, EncryptionHelper.encryptValues(getContext(), cv));
            // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
            // success.
            if (rowID > 0) {
                _uri = SsoUris.CONTENT_URI;
            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }
        } else if (SsoUris.URI_MATCHER.match(uri) == 3) {
            // Parameters are stored unencrypted.
            rowID = db.insert("SsoParameters", null, cv);
            if (rowID > 0) {
                _uri = SsoUris.PARAMETER_URI;
            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }
        } else if (SsoUris.URI_MATCHER.match(uri) == 5) {
            rowID = db.insert("FingerPrints", null, EncryptionHelper.encryptValues(getContext(), cv));
            if (rowID > 0) {
                _uri = SsoUris.FINGERPRINT_URI;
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
        databaseHelper = new SsoDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        Cursor cursor;
        checkCallerSignature();
        if (SsoUris.URI_MATCHER.match(uri) == 1) {
            builder.setTables("Identities");
            // Decryption is tried for any non-empty result, but decryptCursor acts only when
            // exactly one row came back. Multi-row results carry ciphertext only.
            cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor = EncryptionHelper.decryptCursor(getContext(), cursor);
                }
            }
        } else if (SsoUris.URI_MATCHER.match(uri) == 3) {
            builder.setTables("SsoParameters");
            cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        } else if (SsoUris.URI_MATCHER.match(uri) == 5) {
            builder.setTables("FingerPrints");
            cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor = EncryptionHelper.decryptCursor(getContext(), cursor);
                }
            }
        } else if (SsoUris.URI_MATCHER.match(uri) == 7) {
            // getting version
            builder.setTables("Version");
            // The version query ignores the caller's projection, selection and sort order and
            // always reads column n.
            String columns[] = {"n"};
            cursor = builder.query(db, columns, null, null, null, null, null);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Lets the cursor refresh when delete, insert or update notifies this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues cv, String where, String[] whereArgs) {

        // Only item URIs are accepted. The row is chosen by the id in the last segment, and where
        // and whereArgs are ignored.
        long ID = ContentUris.parseId(uri);
        String key;
        String tabName;

        checkCallerSignature();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        int updateCount;
        if (SsoUris.URI_MATCHER.match(uri) == 2) {
            // encryptValues rebuilds each alias from the companion column in these same values. An
            // update of "e" must therefore carry "f" as well ("m" with "l", "ss" with "ff") for
            // the alias to match the one used at insert.
            cv = EncryptionHelper.encryptValues(getContext(), cv);
            key = "a=" + ID;
            tabName = "Identities";
        } else if (SsoUris.URI_MATCHER.match(uri) == 4) {
            key = "h=" + ID;
            tabName = "SsoParameters";
        } else if (SsoUris.URI_MATCHER.match(uri) == 6) {
            cv = EncryptionHelper.encryptValues(getContext(), cv);
            key = "k=" + ID;
            tabName = "FingerPrints";
        } else {
            throw new IllegalArgumentException("Invalid URI " + uri);
        }

        updateCount = db.update(tabName, cv, key, null);
        getContext().getContentResolver().notifyChange(uri, null);

        return updateCount;
    }

}
