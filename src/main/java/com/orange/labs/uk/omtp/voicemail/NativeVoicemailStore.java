/*
 * Keeps this app's voicemails in Android's voicemail content provider, converting between
 * Voicemail objects and provider rows through one ContentResolver. Reads go through queryUri,
 * which turns each cursor row into a VoicemailImpl with readVoicemail. Writes go through
 * toContentValues, which copies only the fields a voicemail reports having. Insert, query and
 * deleteAll are limited to the package's source Uri, while the other Uri-based methods act on
 * whatever Uri they are given. Batch methods call the single-row method once per item and add up
 * the row counts, with no transaction around them.
 */
package com.orange.labs.uk.omtp.voicemail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.VoicemailContract.Voicemails;

import com.orange.vvm.util.Logger2;
import app.voicemail.omtp.shared.core.util.Closeables;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link VoicemailStore2} over the phone's voicemail provider
 * (com.android.voicemail), holding this application's voicemails (its source package). Used in
 * NATIVE_AND_LOCAL mode. The provider has no archive, important or download-failed state: those
 * fields are not written.
 */
public class NativeVoicemailStore implements VoicemailStore2 {

    /**
     * Used by queryUri and readContent to log failures they absorb or convert.
     */
    private static final Logger2 LOG = Logger2.forClass(NativeVoicemailStore.class);

    /**
     * Every provider read and write goes through this resolver.
     */
    private final ContentResolver contentResolver;
    /**
     * Built once from the package name, so inserts, queries and deleteAll only touch rows
     * belonging to that package.
     */
    private final Uri sourceUri;

    public NativeVoicemailStore(ContentResolver contentResolver, String sourcePackage) {
        this.contentResolver = contentResolver;
        this.sourceUri = Voicemails.buildSourceUri(sourcePackage);
    }

    /**
     * Uses the context's own package name, so the store holds the running app's voicemails.
     */
    public static VoicemailStore2 create(Context context) {
        return new NativeVoicemailStore(context.getContentResolver(), context.getPackageName());
    }

    /**
     * A null column gives a null sort string, so the provider uses its own order. For example,
     * ("date", DESCENDING) gives "date DESC", and DEFAULT gives just "date".
     */
    private static String buildSortOrder(String sortColumn, SortOrder sortOrder) {
        if (sortColumn == null) {
            return null;
        }
        switch (sortOrder) {
            case ASCENDING:
                return sortColumn + " ASC";
            case DESCENDING:
                return sortColumn + " DESC";
            default:
                return sortColumn;
        }
    }

    /**
     * Reads the cursor's current row. A missing column makes getColumnIndexOrThrow throw, and
     * queryUri catches that. The row Uri is built on CONTENT_URI plus the id, not on the source
     * Uri. The read and has-content flags are true only when the column holds 1.
     */
    private VoicemailImpl readVoicemail(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(Voicemails._ID));
        return VoicemailImpl.createBuilder()
                .setId(id)
                .setUri(ContentUris.withAppendedId(Voicemails.CONTENT_URI, id))
                .setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(Voicemails.DATE)))
                .setNumber(cursor.getString(cursor.getColumnIndexOrThrow(Voicemails.NUMBER)))
                .setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(Voicemails.DURATION)))
                .setSource(cursor.getString(cursor.getColumnIndexOrThrow(Voicemails.SOURCE_PACKAGE)))
                .setProviderData(cursor.getString(cursor.getColumnIndexOrThrow(Voicemails.SOURCE_DATA)))
                .setRead(cursor.getInt(cursor.getColumnIndexOrThrow(Voicemails.IS_READ)) == 1)
                .setHasContent(cursor.getInt(cursor.getColumnIndexOrThrow(Voicemails.HAS_CONTENT)) == 1)
                .setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(Voicemails.MIME_TYPE)))
                .setTranscription(cursor.getString(cursor.getColumnIndexOrThrow(Voicemails.TRANSCRIPTION)))
                .build();
    }

    /**
     * Only the fields the voicemail carries, and only those the provider has.
     */
    private ContentValues toContentValues(Voicemail voicemail) {
        // SOURCE_PACKAGE and HAS_CONTENT are never put here, so updates through this path leave
        // them unchanged. HAS_CONTENT changes only through setContent and clearContent.
        ContentValues values = new ContentValues();
        if (voicemail.hasTimestamp()) {
            values.put(Voicemails.DATE, voicemail.getTimestamp());
        }
        if (voicemail.hasNumber()) {
            values.put(Voicemails.NUMBER, voicemail.getNumber());
        }
        if (voicemail.hasDuration()) {
            values.put(Voicemails.DURATION, voicemail.getDuration());
        }
        if (voicemail.hasProviderData()) {
            values.put(Voicemails.SOURCE_DATA, voicemail.getProviderData());
        }
        if (voicemail.hasRead()) {
            // Stored as 1 or 0 to match readVoicemail's test against 1.
            values.put(Voicemails.IS_READ, voicemail.isRead() ? 1 : 0);
        }
        if (voicemail.hasMimeType()) {
            values.put(Voicemails.MIME_TYPE, voicemail.getMimeType());
        }
        if (voicemail.hasTranscription()) {
            values.put(Voicemails.TRANSCRIPTION, voicemail.getTranscription());
        }
        return values;
    }

    /**
     * Any count other than exactly 1 becomes an IOException. For example, 0 rows for a Uri whose
     * row is gone. When it returns, the value is therefore 1.
     */
    private int updateOne(Uri uri, ContentValues values) throws IOException {
        int rows = contentResolver.update(uri, values, null, null);
        if (rows != 1) {
            throw new IOException("Updating voicemail should have updated 1 row, was: " + rows);
        }
        return rows;
    }

    @Override
    public Uri insert(Voicemail voicemail) {
        // Returns whatever Uri the provider gives back for the new row.
        return contentResolver.insert(sourceUri, toContentValues(voicemail));
    }

    @Override
    public List<Uri> batchInsert(List<Voicemail> voicemails) {
        // Results stay in input order. A throw partway through leaves the earlier rows inserted.
        List<Uri> result = new ArrayList<>(voicemails.size());
        for (Voicemail voicemail : voicemails) {
            result.add(insert(voicemail));
        }
        return result;
    }

    @Override
    public List<Voicemail> getAll() {
        // No criteria and no sort column, so the result is every row of this package in provider
        // order.
        return query(null, null, SortOrder.DEFAULT);
    }

    @Override
    public Voicemail getByUri(Uri uri) {
        // No selection is applied. The first row is returned, or null. Because queryUri absorbs
        // failures, null also covers an unreadable provider.
        List<Voicemail> result = queryUri(uri, null, null, null);
        return result.isEmpty() ? null : result.get(0);
    }

    @Override
    public Voicemail getBySourceData(String sourceData) {
        // Only an exact single match counts: zero rows or duplicate source data both give null.
        List<Voicemail> result = queryUri(sourceUri, Voicemails.SOURCE_DATA + " = ?",
                new String[] {sourceData}, null);
        return result.size() == 1 ? result.get(0) : null;
    }

    @Override
    public List<Voicemail> query(VoicemailCriteria criteria, String sortColumn, SortOrder sortOrder) {
        // A null criteria selects all of this package's rows.
        return queryUri(sourceUri,
                criteria != null ? criteria.toSelection() : null,
                criteria != null ? criteria.getSelectionArgs() : null,
                buildSortOrder(sortColumn, sortOrder));
    }

    /**
     * Any failure (no provider, no permission) is logged and gives the rows read so far.
     */
    private List<Voicemail> queryUri(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        // Any RuntimeException is logged, and the rows collected before it are returned.
        List<Voicemail> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);
            // The null check covers a provider that returns no cursor, which yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                result.add(readVoicemail(cursor));
            }
        } catch (RuntimeException e) {
            LOG.warn("Native voicemails not readable: " + e.getMessage());
        } finally {
            // Closed in finally so the cursor is released even when reading a row fails.
            Closeables.closeCursor(cursor);
        }
        return result;
    }

    @Override
    public int updateVoicemail(Uri uri, Voicemail voicemail) {
        // Unlike updateOne, this returns the raw count unchecked, so 0 means nothing matched.
        return contentResolver.update(uri, toContentValues(voicemail), null, null);
    }

    @Override
    public int batchUpdate(Map<Uri, Voicemail> updateMap) {
        // Adds up the per-entry counts in the map's iteration order.
        int rows = 0;
        for (Map.Entry<Uri, Voicemail> entry : updateMap.entrySet()) {
            rows += updateVoicemail(entry.getKey(), entry.getValue());
        }
        return rows;
    }

    @Override
    public int archive(Uri uri, Voicemail voicemail) throws IOException {
        // Always throws, because the provider has no archive state.
        throw new IOException("The native voicemail provider does not archive: " + uri);
    }

    @Override
    public int updateTranscription(Uri uri, String transcription) throws IOException {
        ContentValues values = new ContentValues();
        values.put(Voicemails.TRANSCRIPTION, transcription);
        return updateOne(uri, values);
    }

    @Override
    public void setContent(Uri uri, String mimeType) throws IOException {
        // Sets the MIME type and the has-content flag together in one update of exactly one row.
        ContentValues values = new ContentValues();
        values.put(Voicemails.MIME_TYPE, mimeType);
        values.put(Voicemails.HAS_CONTENT, 1);
        updateOne(uri, values);
    }

    @Override
    public void clearContent(Uri uri) throws IOException {
        // Clears only the flag. The MIME type and any stored bytes are left in place.
        ContentValues values = new ContentValues();
        values.put(Voicemails.HAS_CONTENT, 0);
        updateOne(uri, values);
    }

    /**
     * The row is marked as having content once the bytes are written and the stream closed.
     */
    @Override
    public void writeContent(Uri uri, byte[] content, String mimeType) throws IOException {
        // The stream is closed before setContent runs, so the row is flagged only after the bytes
        // are written. If the write throws, the flag is not set.
        OutputStream outputStream = null;
        try {
            outputStream = contentResolver.openOutputStream(uri);
            if (outputStream == null) {
                throw new IOException("No output stream for " + uri);
            }
            outputStream.write(content);
        } finally {
            Closeables.closeQuietly(outputStream);
        }
        setContent(uri, mimeType);
    }

    @Override
    public byte[] readContent(Uri uri, int bufferSize) throws FileNotFoundException {
        // bufferSize is the chunk size for each read. For example, 4096 reads a 10000-byte file in
        // three chunks.
        InputStream inputStream = contentResolver.openInputStream(uri);
        if (inputStream == null) {
            throw new FileNotFoundException("No content for " + uri);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        int count;
        try {
            while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            LOG.warnWithThrowable("readContent() : content cut short " + uri, e);
            // The IOException is wrapped as FileNotFoundException, with the original as cause,
            // because that is the only checked exception this method declares.
            FileNotFoundException failure = new FileNotFoundException("Content cut short for " + uri);
            failure.initCause(e);
            throw failure;
        } finally {
            Closeables.closeQuietly(inputStream);
        }
        return outputStream.toByteArray();
    }

    @Override
    public int delete(Uri uri) {
        // Returns the provider's deleted-row count, with no check that it is 1.
        return contentResolver.delete(uri, null, null);
    }

    @Override
    public int batchDelete(List<Uri> uriList) {
        // Adds up per-Uri counts. A Uri already deleted adds 0.
        int rows = 0;
        for (Uri uri : uriList) {
            rows += delete(uri);
        }
        return rows;
    }

    @Override
    public int deleteAll() {
        // Deletes only the rows under this package's source Uri, leaving other sources' voicemails
        // untouched.
        return contentResolver.delete(sourceUri, null, null);
    }
}
