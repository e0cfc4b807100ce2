/*
 * Wraps the shared VoicemailDatabase obtained from StoreFactory and sends delete, insert and
 * update calls to its "localVoicemails" table. Queries hand the caller's SQLiteQueryBuilder
 * through as given.
 */
package com.orange.labs.uk.omtp.voicemail.localvoicemailprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;

import app.voicemail.omtp.shared.core.model.VoicemailDatabase;
import vvm.client.lib.omtp.core.store.StoreFactory;

public class LocalVoicemailDatabase {

  private final VoicemailDatabase database;

  public LocalVoicemailDatabase(Context context) {
    // Initialization runs first so that getInstance is asked for the database only after the
    // factory has been given the context.
    StoreFactory.initialize(context);
    database = StoreFactory.getInstance().getDatabase();
  }

  /**
   * Empty hook for subclasses to override; nothing in this class calls it.
   */
  protected void onDatabaseReady() {}

  public int delete(String whereClause, String[] whereArgs)
          throws IllegalArgumentException, IllegalStateException {
    return database.delete("localVoicemails", whereClause, whereArgs);
  }

  public long insert(String nullColumnHack, ContentValues values)
          throws SQLException {
    return database.insert("localVoicemails", nullColumnHack, values);
  }

  public Cursor query(SQLiteQueryBuilder builder, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder)
          throws IllegalArgumentException, IllegalStateException {
    // Unlike delete, insert and update, this call names no table; the caller's builder is passed
    // through unchanged.
    return database.query(builder, projection, selection, selectionArgs, sortOrder);
  }

  public int update(ContentValues values, String whereClause, String[] whereArgs) {
    return database.update("localVoicemails", values, whereClause, whereArgs);
  }
}
