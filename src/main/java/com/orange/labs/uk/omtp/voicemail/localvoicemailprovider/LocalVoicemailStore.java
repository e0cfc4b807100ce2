/*
 * Implements VoicemailStore2 on top of a ContentResolver. Voicemails become ContentValues through
 * toContentValues or toFullContentValues and are written to CONTENT_URI or to an item Uri. Cursor
 * rows are turned back into VoicemailImpl objects by readVoicemail. Content bytes go through
 * openOutputStream and openInputStream, and a content write ends by recording the MIME type and
 * has_content through setContent. Batch methods collect ContentProviderOperations and run them
 * through applyBatch, which turns any failure into an empty result. Single-row updates that do not
 * change exactly one row throw IOException.
 */
package com.orange.labs.uk.omtp.voicemail.localvoicemailprovider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailCriteria;
import com.orange.labs.uk.omtp.voicemail.VoicemailImpl;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2.SortOrder;

import com.orange.vvm.util.Logger2;
import app.voicemail.omtp.shared.core.util.Closeables;
import app.voicemail.omtp.shared.core.util.ContentValuesFiller;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.LocalVoicemailContentProvider.CONTENT_URI;
import static com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.LocalVoicemailContentProvider.ITEM_BASE_URI;
import static com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.VoicemailColumn.*;

/**
 * Implementation of {@link VoicemailStore2} that saves voicemails to the local voicemail content
 * provider and writes their content through the content resolver.
 */
public class LocalVoicemailStore implements VoicemailStore2 {

  private static final Logger2 LOG = Logger2.forClass(LocalVoicemailStore.class);

  /**
   * Every read and write in this class goes through this resolver.
   */
  private final ContentResolver contentResolver;

  public LocalVoicemailStore(ContentResolver contentResolver) {
    this.contentResolver = contentResolver;
  }

  /**
   * Returns null when there is no sort column, so the provider uses its own order. For example
   * ("date", DESCENDING) gives "date DESC", and DEFAULT gives the bare column name, which SQL
   * sorts ascending.
   */
  private String buildSortOrder(String sortColumn, SortOrder sortOrder) {
    if (sortColumn == null) {
      return null;
    }
    String result;
    switch (sortOrder) {
      case ASCENDING:
        result = sortColumn + " ASC";
        break;
      case DESCENDING:
        result = sortColumn + " DESC";
        break;
      case DEFAULT:
        result = sortColumn;
        break;
      default:
        result = null;
    }
    return result;
  }

  /**
   * Looks up each column by name with getColumnIndexOrThrow, so a cursor lacking any of these
   * columns throws IllegalArgumentException; the callers catch that exception. Integer flags count
   * as true only when they are exactly 1.
   */
  private VoicemailImpl readVoicemail(Cursor cursor) {
    long id = cursor.getLong(cursor.getColumnIndexOrThrow(VoicemailColumn._ID.getLabel()));
    String nativeUriString = cursor.getString(cursor.getColumnIndexOrThrow(VoicemailColumn.NATIVE_VOICEMAIL_URI.getLabel()));
    // The native Uri is parsed only when the column is non-null; otherwise it stays null.
    Uri nativeUri=null;
    if (nativeUriString!=null){
      nativeUri=Uri.parse(nativeUriString);
    }
    String source = cursor.getString(cursor.getColumnIndexOrThrow(VoicemailColumn.SOURCE_PACKAGE.getLabel()));
    // The Uri is not read from the row but rebuilt from the id and source package. The id becomes
    // the last path segment, and the package stays as the source_package query parameter.
    return VoicemailImpl.createBuilder()
        .setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(DATE.getLabel())))
        .setNumber(cursor.getString(cursor.getColumnIndexOrThrow(NUMBER.getLabel())))
        .setId(id)
        .setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(DURATION.getLabel())))
        .setSource(source)
        .setProviderData(cursor.getString(cursor.getColumnIndexOrThrow(SOURCE_DATA.getLabel())))
        .setUri(buildVoicemailUri(id, source))
        .setHasContent(cursor.getInt(cursor.getColumnIndexOrThrow(HAS_CONTENT.getLabel())) == 1)
        .setRead(cursor.getInt(cursor.getColumnIndexOrThrow(IS_READ.getLabel())) == 1)
        .setImportant(cursor.getInt(cursor.getColumnIndexOrThrow(IS_IMPORTANT.getLabel())) == 1)
        .setData(cursor.getString(cursor.getColumnIndexOrThrow(_DATA.getLabel())))
        .setNativeUri(nativeUri)
        .setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MIME_TYPE.getLabel())))
        .setDownloadFailed(cursor.getInt(cursor.getColumnIndexOrThrow(IS_DOWNLOAD_FAILED.getLabel())) == 1)
        .setTranscription(cursor.getString(cursor.getColumnIndexOrThrow(TRANSCRIPTION.getLabel())))
        .setArchived(cursor.getInt(cursor.getColumnIndexOrThrow(IS_ARCHIVED.getLabel())) == 1)
        .setArchiveName(cursor.getString(cursor.getColumnIndexOrThrow(ARCHIVE_NAME.getLabel())))
        .build();
  }

  /**
   * Exactly one of inputBytes and inputStream may be non-null. When both are null the stream is
   * opened and closed with nothing written, and setContent still runs.
   */
  private void writeContentData(Uri uri, byte[] inputBytes, InputStream inputStream,
                                String mimeType) throws IOException {
    if (inputBytes != null && inputStream != null) {
      throw new IllegalArgumentException(
          "Both inputBytes & inputStream non-null. Don't know which one to use.");
    }
    LOG.info(String.format("Writing new voicemail content: %s", uri));
    OutputStream outputStream = null;
    try {
      outputStream = contentResolver.openOutputStream(uri);
      if (inputBytes != null) {
        outputStream.write(inputBytes);
      } else if (inputStream != null) {
        copyStream(inputStream, outputStream);
      }
    } finally {
      // The stream is closed before the row is updated, so the row is flagged only after the data
      // has been written out.
      Closeables.closeQuietly(outputStream);
    }
    // Reached only if the write did not throw; a failed write leaves has_content and mime_type
    // untouched.
    setContent(uri, mimeType);
  }

  @Override
  public void setContent(Uri uri, String mimeType) throws IOException {
    ContentValues values = new ContentValues();
    values.put(MIME_TYPE.getLabel(), mimeType);
    values.put(HAS_CONTENT.getLabel(), true);
    LOG.info(String.format("updating VoicemailUri:%s,  with values:%s", uri, values));
    int rows = contentResolver.update(uri, values, null, null);
    if (rows != 1) {
      throw new IOException(
          "Updating voicemail should have updated 1 row, was: " + rows);
    }
  }

  public static Uri buildSourcePackageUri(String sourcePackage) {
    // Adds the package as a source_package query parameter on CONTENT_URI.
    return CONTENT_URI.buildUpon().appendQueryParameter(SOURCE_PACKAGE.getLabel(),
        sourcePackage).build();
  }

  private Uri buildVoicemailUri(long id, String sourcePackage) {
    return ContentUris.withAppendedId(buildSourcePackageUri(sourcePackage), id);
  }

  /**
   * Callers that have no voicemail pass null, so the message ends in ": null".
   */
  private void checkArgument(boolean success, String message, Voicemail voicemail) {
    if (!success) {
      throw new IllegalArgumentException(message + ": " + voicemail);
    }
  }

  private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
    byte[] buf = new byte[8192];
    int bytesRead;
    // The loop stops at the first read that returns 0 or less, with -1 marking the end of the
    // stream.
    while ((bytesRead = inputStream.read(buf)) > 0) {
      outputStream.write(buf, 0, bytesRead);
    }
  }

  public static VoicemailStore2 create(Context context) {
    return new LocalVoicemailStore(context.getContentResolver());
  }

  /**
   * Any exception is logged and replaced by an empty array, so batch callers report 0 results
   * instead of failing.
   */
  private ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
    try {
      return contentResolver.applyBatch("com.orange.labs.uk.omtp.provider.local", operations);
    } catch (Exception e) {
      LOG.error(String.format("Failed to execute batch on voicemails: %s", e.getMessage()));
      return new ContentProviderResult[0];
    }
  }

  /**
   * Writes only the fields the voicemail reports as set, so an update built from it leaves other
   * columns unchanged. Timestamp and duration are stored as strings. has_content, the id and the
   * Uri are never written here.
   */
  private ContentValues toContentValues(Voicemail voicemail) {
    ContentValues values = new ContentValues();


    if (voicemail.hasTimestamp()) {
      values.put(DATE.getLabel(), String.valueOf(voicemail.getTimestamp()));
    }
    if (voicemail.hasNumber()) {
      values.put(NUMBER.getLabel(), voicemail.getNumber());
    }
    if (voicemail.hasDuration()) {
      values
          .put(DURATION.getLabel(), String.valueOf(voicemail.getDuration()));
    }
    if (voicemail.hasSource()) {
      values.put(SOURCE_PACKAGE.getLabel(), voicemail.getSource());
    }
    if (voicemail.hasProviderData()) {
      values
          .put(SOURCE_DATA.getLabel(), voicemail.getProviderData());
    }
    if (voicemail.hasRead()) {
      values.put(IS_READ.getLabel(), voicemail.isRead() ? 1 : 0);
    }
    if (voicemail.hasData()) {
      values.put(_DATA.getLabel(), voicemail.getData());
    }
    if (voicemail.hasNativeUri()) {
      values.put(NATIVE_VOICEMAIL_URI.getLabel(), voicemail.getNativeUri().toString());
    }
    if (voicemail.hasMimeType()) {
      values.put(MIME_TYPE.getLabel(), voicemail.getMimeType());
    }
    if (voicemail.hasTranscription()) {
      values.put(TRANSCRIPTION.getLabel(), voicemail.getTranscription());
    }
    // isImportant works as the has-check and isImportantConfirmed as the value. Set and confirmed
    // gives 1, set and unconfirmed gives 0, and unset leaves the column out. The next two flags
    // follow the same pattern.
    if (voicemail.isImportant()) {
      values.put(IS_IMPORTANT.getLabel(), voicemail.isImportantConfirmed() ? 1 : 0);
    }
    if (voicemail.isDownloadFailedFlag()) {
      values.put(IS_DOWNLOAD_FAILED.getLabel(), voicemail.isDownloadFailed() ? 1 : 0);
    }
    if (voicemail.isArchived()) {
      values.put(IS_ARCHIVED.getLabel(), voicemail.isArchivedConfirmed() ? 1 : 0);
    }
    if (voicemail.hasArchiveName()) {
      values.put(ARCHIVE_NAME.getLabel(), String.valueOf(voicemail.getArchiveName()));
    }
    return values;
  }

  /**
   * Builds a table-qualified equality test with the value quoted and escaped by
   * appendEscapedSQLString. For example (_ID, "42") gives "(localVoicemails._id = '42')".
   */
  protected static String buildEqualsSelection(VoicemailColumn column, String entry) {
    StringBuilder selection = new StringBuilder();
    selection.append("(");
    selection.append("localVoicemails");
    selection.append(".");
    selection.append(column.getLabel());
    selection.append(" = ");
    DatabaseUtils.appendEscapedSQLString(selection, entry);
    selection.append(")");
    return selection.toString();
  }

  @Override
  public int deleteAll() {
    // Passes an empty where clause with no arguments to the provider on CONTENT_URI.
    return contentResolver.delete(CONTENT_URI, "", new String[0]);
  }

  @Override
  public List<Voicemail> getAll() {
    return query(null, null, SortOrder.DEFAULT);
  }

  @Override
  public List<Voicemail> query(VoicemailCriteria criteria, String sortColumn, SortOrder sortOrder) {
    List<Voicemail> result = new ArrayList<>();
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(CONTENT_URI, null,
          criteria != null ? criteria.toSelection() : null,
          criteria != null ? criteria.getSelectionArgs() : null,
          buildSortOrder(sortColumn, sortOrder));
      if (cursor == null) {
        return result;
      }
      while (cursor.moveToNext()) {
        result.add(readVoicemail(cursor));
      }
    } catch (IllegalArgumentException e) {
      LOG.warn("Local voicemail may not be created yet, therefore we return an empty voicemal list");
    } catch (Exception e) {
      LOG.warn(e.getMessage());
    } finally {
      Closeables.closeCursor(cursor);
    }
    return result;
  }

  @Override
  public int updateVoicemail(Uri uri, Voicemail voicemail) {
    // Uses the full values, so a flag the voicemail leaves unset overwrites the stored one with 0.
    // The row count is returned without being checked.
    ContentValues values = toFullContentValues(voicemail);
    return contentResolver.update(uri, values, null, null);
  }

  /**
   * Extends toContentValues with ContentValuesFiller. Each flag that is still unset is then put as
   * 0, which replaces any value already under that key. For example, a voicemail with no read
   * state is stored with is_read = 0.
   */
  private ContentValues toFullContentValues(Voicemail voicemail) {
    ContentValues values = toContentValues(voicemail);
    ContentValuesFiller.fill(voicemail, values);
    if (!voicemail.hasRead()) {
      values.put(IS_READ.getLabel(), 0);
    }
    if (!voicemail.isImportant()) {
      values.put(IS_IMPORTANT.getLabel(), 0);
    }
    if (!voicemail.isDownloadFailedFlag()) {
      values.put(IS_DOWNLOAD_FAILED.getLabel(), 0);
    }
    if (!voicemail.isArchived()) {
      values.put(IS_ARCHIVED.getLabel(), 0);
    }
    return values;
  }


  @Override
  public int batchUpdate(Map<Uri, Voicemail> updateMap) {
    // An empty map throws IllegalArgumentException. Each map key is the target row.
    checkArgument(updateMap.size() != 0, "Can't update an empty map of voicemails", null);
    LOG.info(String.format("Batch updating %d voicemails", updateMap.size()));
    ArrayList<ContentProviderOperation> operations = new ArrayList<>(updateMap.size());
    for (Uri uri : updateMap.keySet()) {
      Voicemail voicemail = updateMap.get(uri);
      // Rejects a voicemail that carries its own Uri, since only the map key chooses the target
      // row.
      checkArgument(!voicemail.hasUri(), "Can't update the Uri of a voicemail", voicemail);
      // Uses the partial values, so unlike updateVoicemail, unset flags keep their stored values.
      operations.add(ContentProviderOperation.newUpdate(uri)
          .withValues(toContentValues(voicemail))
          .build());
    }
    return applyBatch(operations).length;
  }


  @Override
  public Uri insert(Voicemail voicemail) {
    ContentValues values = toFullContentValues(voicemail);
    return contentResolver.insert(CONTENT_URI, values);
  }

  @Override
  public int archive(Uri uri, Voicemail voicemail) throws IOException {
    ContentValues values = new ContentValues();
    values.put(IS_ARCHIVED.getLabel(), true);
    values.put(ARCHIVE_NAME.getLabel(), voicemail.getArchiveName());
    int rows=contentResolver.update(uri, values, null, null);
    if (rows != 1) {
      throw new IOException(
              "Updating voicemail should have updated 1 row, was: " + rows);
    }
    return rows;
  }

  @Override
  public List<Uri> batchInsert(List<Voicemail> voicemails) {
    // Uses the full values for each voicemail. The returned Uris follow the batch result order,
    // and the list is empty if the batch failed.
    checkArgument(voicemails.size() != 0, "Empty list of voicemails to insert.", null);
    List<Uri> result = new ArrayList<>(voicemails.size());
    ArrayList<ContentProviderOperation> operations = new ArrayList<>(voicemails.size());
    for (Voicemail voicemail : voicemails) {
      ContentValues values = toFullContentValues(voicemail);
      operations.add(ContentProviderOperation.newInsert(CONTENT_URI).withValues(values).build());
    }
    ContentProviderResult[] batchResult = applyBatch(operations);
    for (ContentProviderResult contentProviderResult : batchResult) {
      result.add(contentProviderResult.uri);
    }
    return result;
  }

  @Override
  public void clearContent(Uri uri) throws IOException {
    ContentValues values = new ContentValues();
    values.put(HAS_CONTENT.getLabel(), false);
    int rows = contentResolver.update(uri, values, null, null);
    if (rows != 1) {
      throw new IOException(
              "Updating voicemail should have updated 1 row, was: " + rows);
    }
  }

  @Override
  public Voicemail getByUri(Uri uri) {
    Cursor cursor = null;
    try {
      // Takes path segment 1 as the row id. A Uri with fewer than two segments makes get(1) throw
      // IndexOutOfBoundsException, which is not caught here.
      cursor = contentResolver.query(ITEM_BASE_URI, null,
              buildEqualsSelection(_ID, uri.getPathSegments().get(1)), null,
              null);
      if (cursor == null) {
        return null;
      }
      // Only the first matching row is read; null means no match.
      return cursor.moveToFirst() ? readVoicemail(cursor) : null;
    } catch (IllegalArgumentException e) {
      LOG.warn("Local voicemail may not be created yet, therefore we return null");
    } finally {
      Closeables.closeCursor(cursor);
    }
    return null;
  }

  @Override
  public void writeContent(Uri uri, byte[] content, String mimeType) throws IOException {
    writeContentData(uri, content, null, mimeType);
  }

  @Override
  public byte[] readContent(Uri uri, int bufferSize) throws FileNotFoundException, NullPointerException {
    InputStream is = null;
    try {
      is = contentResolver.openInputStream(uri);
    }catch (FileNotFoundException e){
      // The original exception appears only in the message text; it is not attached as the cause.
      throw new FileNotFoundException("File not found - exception="+e);
    }
    Objects.requireNonNull(is, "openInputStream() return null");
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte[] b = new byte[bufferSize];
    int countBytesRead;
    try {
      while ((countBytesRead = is.read(b, 0, b.length)) != -1) {
        outputStream.write(b, 0, countBytesRead);
      }
    }catch (IOException e){
      e.printStackTrace();
      // A read error is reported as FileNotFoundException with the IOException attached as its
      // cause, so callers need to handle only one exception type.
      FileNotFoundException failure = new FileNotFoundException("Content cut short for " + uri);
      failure.initCause(e);
      throw failure;
    } finally {
      Closeables.closeQuietly(is);
    }
    return outputStream.toByteArray();
  }

  @Override
  public int updateTranscription (Uri uri, String transcription) throws IOException {
    ContentValues values = new ContentValues();
    values.put(TRANSCRIPTION.getLabel(), transcription);
    LOG.info(String.format("updating VoicemailUri:%s,  with values:%s", uri, values));
    int rows = contentResolver.update(uri, values, null, null);
    if (rows != 1) {
      throw new IOException(
              "Updating voicemail should have updated 1 row, was: " + rows);
    }
    return rows;
  }

  @Override
  public Voicemail getBySourceData(String sourceData) {
    Cursor cursor = null;
    try {
      String selection=buildEqualsSelection(SOURCE_DATA,sourceData);
      cursor = contentResolver.query(ITEM_BASE_URI, null,
              selection, null, null);
      // Returns null both when nothing matches and when several rows share the source data; only a
      // single match yields a voicemail.
      if (cursor == null || cursor.getCount() != 1) {
        return null;
      }
      cursor.moveToFirst();
      return readVoicemail(cursor);
    } catch (IllegalArgumentException e) {
      LOG.warn("Local voicemail may not be created yet, therefore we return null");
    } finally {
      Closeables.closeCursor(cursor);
    }
    return null;
  }

  @Override
  public int delete(Uri uri) {
    // A null Uri throws IllegalArgumentException before the resolver is called.
    checkArgument(uri != null, "Can't delete with a null Uri", null);
    LOG.info(String.format("Deleting the voicemail:%s", uri));
    return contentResolver.delete(uri, null, null);
  }


  @Override
  public int batchDelete(List<Uri> uriList) {
    checkArgument(uriList.size() != 0, "Can't update an empty map of voicemails", null);
    LOG.info(String.format("Batch deleting %d voicemails", uriList.size()));
    ArrayList<ContentProviderOperation> operations = new ArrayList<>(uriList.size());
    for (Uri uri : uriList) {
      operations.add(ContentProviderOperation.newDelete(uri)
                      .build());
    }
    return applyBatch(operations).length;
  }
}
