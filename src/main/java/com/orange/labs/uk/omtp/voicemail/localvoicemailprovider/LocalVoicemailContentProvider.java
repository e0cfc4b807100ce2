/*
 * Serves a local SQLite voicemail table through the ContentProvider API, routing each URI either
 * to the whole collection (match code 1) or to one row by numeric id (match code 2). onCreate
 * builds the LocalVoicemailDatabase helper that query, insert, update and delete all go through,
 * so it must run before any of them. Each successful write notifies observers of the affected URI
 * and then sends a PROVIDER_CHANGED broadcast. Queries register the request URI on the returned
 * cursor so that those notifications reach it. openFile delegates to the platform's
 * openFileHelper.
 */
package com.orange.labs.uk.omtp.voicemail.localvoicemailprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.orange.vvm.util.Logger2;

import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Implementation of ContentProvider API to store voicemails in local SQLite table.
 */
public class LocalVoicemailContentProvider extends ContentProvider {

    private static final Logger2 LOG = Logger2.forClass(LocalVoicemailContentProvider.class);

    /**
     * Collection URI, which URI_MATCHER maps to code 1.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.orange.labs.uk.omtp.provider.local/voicemails");

    /**
     * The trailing slash lets insert append a new row id directly, so row 7 yields a single-item
     * URI ending in /voicemails/7.
     */
    public static final Uri ITEM_BASE_URI =
            Uri.parse("content://com.orange.labs.uk.omtp.provider.local/voicemails/");

    public static final Uri ITEM_URI_PATTERN =
            Uri.parse("content://com.orange.labs.uk.omtp.provider.localvoicemails//#");

    /**
     * Must equal the host of the URIs above, or none of them would match the paths registered
     * below.
     */
    private static final String AUTHORITY = "com.orange.labs.uk.omtp.provider.local";

    /**
     * URIs that are not registered match NO_MATCH, which every switch below sends to its throwing
     * default branch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Identity map of allowed column names; with a map set, SQLiteQueryBuilder resolves each
     * requested column through it, and a null projection selects every mapped column.
     */
    private static final HashMap<String, String> PROJECTION_MAP = new HashMap<String, String>();

    static {
        URI_MATCHER.addURI(AUTHORITY, "voicemails", 1); // ALL_ITEMS
        // '#' accepts only a numeric segment, which is why the id can later be concatenated
        // straight into SQL.
        URI_MATCHER.addURI(AUTHORITY, "voicemails/#", 2); // SINGLE_ITEM
        // Each entry maps a column label to itself, so names pass through unchanged but only
        // listed columns can be projected.
        PROJECTION_MAP.put(VoicemailColumn._ID.getLabel(), VoicemailColumn._ID.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.HAS_CONTENT.getLabel(), VoicemailColumn.HAS_CONTENT.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.NUMBER.getLabel(), VoicemailColumn.NUMBER.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.DURATION.getLabel(), VoicemailColumn.DURATION.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.DATE.getLabel(), VoicemailColumn.DATE.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.SOURCE_PACKAGE.getLabel(), VoicemailColumn.SOURCE_PACKAGE.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.SOURCE_DATA.getLabel(), VoicemailColumn.SOURCE_DATA.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.IS_READ.getLabel(), VoicemailColumn.IS_READ.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.IS_IMPORTANT.getLabel(), VoicemailColumn.IS_IMPORTANT.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.MIME_TYPE.getLabel(), VoicemailColumn.MIME_TYPE.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.TRANSCRIPTION.getLabel(), VoicemailColumn.TRANSCRIPTION.getLabel());
        PROJECTION_MAP.put(VoicemailColumn._DISPLAY_NAME.getLabel(), VoicemailColumn._DISPLAY_NAME.getLabel());
        PROJECTION_MAP.put(VoicemailColumn._SIZE.getLabel(), VoicemailColumn._SIZE.getLabel());
        PROJECTION_MAP.put(VoicemailColumn._DATA.getLabel(), VoicemailColumn._DATA.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.NATIVE_VOICEMAIL_URI.getLabel(), VoicemailColumn.NATIVE_VOICEMAIL_URI.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.IS_DOWNLOAD_FAILED.getLabel(), VoicemailColumn.IS_DOWNLOAD_FAILED.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.IS_ARCHIVED.getLabel(), VoicemailColumn.IS_ARCHIVED.getLabel());
        PROJECTION_MAP.put(VoicemailColumn.ARCHIVE_NAME.getLabel(), VoicemailColumn.ARCHIVE_NAME.getLabel());
    }

    /**
     * Assigned in onCreate; it is null until then.
     */
    private LocalVoicemailDatabase dbHelper;

    /**
     * Broadcasts that the content of the LocalVoicemailContentProvider has changed.
     */
    private void sendProviderChangedBroadcast(Context context) {
        // Goes out after every successful delete, insert and update, in addition to the
        // content-resolver notification.
        Intent providerChanged =
                new Intent("com.orange.vvm.action.PROVIDER_CHANGED");
        context.sendBroadcast(providerChanged);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String,
     * java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                count = this.dbHelper.delete(where, selectionArgs);
                break;
            case 2:
                // Segment 0 is "voicemails" and segment 1 is the id, so .../voicemails/42 gives
                // "42".
                String select = uri.getPathSegments().get(1);
                String whereClause = VoicemailColumn._ID.getLabel() + " = " + select;
                // The caller's filter can only narrow the id match; for id 42 and where "x" the
                // clause becomes "<_ID label> = 42 AND x".
                if (where != null) {
                    whereClause = whereClause + " AND " + where;
                }
                count = this.dbHelper.delete(whereClause, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified and the broadcast is sent even when no row was deleted.
        this.getContext().getContentResolver().notifyChange(uri, null);
        this.sendProviderChangedBroadcast(this.getContext());
        return count;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {
        // Collection URIs report the cursor.dir MIME type, and single-row URIs report cursor.item.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/com.orange.labs.uk.omtp.provider.local";
            case 2:
                return "vnd.android.cursor.item/com.orange.labs.uk.omtp.provider.local";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are accepted only on the collection URI; an item URI such as .../voicemails/5 is
        // rejected.
        if (URI_MATCHER.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (values == null) {
            throw new IllegalArgumentException("ContentValues = null, uri=" + uri);
        }
        // A null column hack is passed, so the values must hold at least one column for a row to
        // be written.
        long rowId = this.dbHelper.insert(null, values);
        // Only a positive row id counts as success; anything else skips notification and ends in
        // the SQLException below.
        if (rowId > 0L) {
            Uri newUri = ContentUris.withAppendedId(ITEM_BASE_URI, rowId);
            // Notifies on the new row's URI; cursors watching the collection URI also hear this
            // because it is a descendant of that URI.
            this.getContext().getContentResolver().notifyChange(newUri, null);
            this.sendProviderChangedBroadcast(this.getContext());
            return newUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        this.dbHelper = new LocalVoicemailDatabase(getContext());
        // Returning true reports the provider as loaded.
        return true;
    }

    /**
     * Helper method to open the file and return a ParcelFileDescriptor.
     *
     * @throws FileNotFoundException if the file cannot be opened
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // The mode string, for example "r" or "rw", is passed through unchanged.
            ParcelFileDescriptor parcelIn = openFileHelper(uri, mode);
            return parcelIn;
        } catch (FileNotFoundException e) {
            // The failure is logged, then rethrown with the original exception's text appended to
            // the message.
            LOG.error("File not found");
            throw new FileNotFoundException("File not found - exception="+e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[],
     * java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sort) {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        // Every query reads the localVoicemails table whatever the URI.
        sqlBuilder.setTables("localVoicemails");

        switch (URI_MATCHER.match(uri)) {
            case 1:
                sqlBuilder.setProjectionMap(PROJECTION_MAP);
                break;
            case 2:
                sqlBuilder.setProjectionMap(PROJECTION_MAP);
                String id = uri.getPathSegments().get(1);
                // SQLiteQueryBuilder ANDs this id condition with the caller's selection, so the
                // selection can only narrow the single-row result.
                sqlBuilder.appendWhere(VoicemailColumn._ID.getLabel() + " = " + id);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Cursor cursor = this.dbHelper.query(sqlBuilder, projection, selection, selectionArgs, sort);
        // Lets this cursor be told about later notifyChange calls on this URI or its descendants,
        // such as the item URIs that insert notifies.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#shutdown()
     */
    @Override
    public void shutdown() {
        super.shutdown();
        // The helper is called only after the base class has shut down.
        this.dbHelper.onDatabaseReady();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues,
     * java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                count = this.dbHelper.update(values, where, selectionArgs);
                break;
            case 2:
                // Same id extraction as in delete: segment 1 of .../voicemails/42 is "42".
                String select = uri.getPathSegments().get(1);
                String whereClause = VoicemailColumn._ID.getLabel() + " = " + select;
                // The caller's filter is ANDed after the id test, so only the addressed row can be
                // updated.
                if (where != null) {
                    whereClause = whereClause + " AND " + where;
                }
                count = this.dbHelper.update(values, whereClause, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // As in delete, observers and the broadcast fire even when the update touched no rows.
        this.getContext().getContentResolver().notifyChange(uri, null);
        this.sendProviderChangedBroadcast(this.getContext());
        return count;
    }
}
