/*
 * Creates and upgrades the SQLite file "wasdb", which holds an Identities table and a
 * wasParameters table. SQLiteOpenHelper runs onCreate on a new file and onUpgrade when the stored
 * version is below 5.
 */
package com.orange.authentication.lowLevelApi.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper class
 */
public class WasDatabaseHelper extends SQLiteOpenHelper
{
	
	/** The Constant DATABASE_NAME. */
	private static final String DATABASE_NAME = "wasdb";
	
	/** The Constant DATABASE_VERSION. */
	private static final int DATABASE_VERSION = 5;

	/**
	 * Instantiates a new was database helper.
	 *
	 * @param context the context
	 */
	WasDatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
        // zz is the autoincrement id, followed by 21 text columns from yy down to ee.
        String sql = "CREATE TABLE Identities ("
    + "zz INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "yy TEXT,"
        + "xx TEXT,"
        + "ww TEXT,"
        + "vv TEXT,"
        + "uu TEXT,"
        + "tt TEXT,"
        + "ss TEXT,"
        + "rr TEXT,"
        + "qq TEXT,"
        + "pp TEXT,"
        + "oo TEXT,"
        + "nn TEXT,"
        + "mm TEXT,"
        + "ll TEXT,"
        + "kk TEXT,"
        + "jj TEXT,"
        + "ii TEXT,"
        + "hh TEXT,"
        + "gg TEXT,"
        + "ff TEXT,"
        + "ee TEXT);";
        db.execSQL(sql);
		// cc holds the parameter name, bb its Base64 text and dd the row id; these are the columns
		// WasParameterStore queries and updates.
		String query = "CREATE TABLE wasParameters ("
				+ "dd INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "cc TEXT,"
				+ "bb TEXT);";
		db.execSQL(query);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int from, int to)
	{

        // Versions 1 to 3 drop only Identities, version 4 drops both tables, and 5 or above
        // returns untouched. In the dropping cases onCreate is called next, and no branch copies
        // rows over.
        if (from < 2) {
            db.execSQL("DROP TABLE IF EXISTS Identities");
        } else if (from < 3) {
            db.execSQL("DROP TABLE IF EXISTS Identities");
        } else if (from < 4) {
            db.execSQL("DROP TABLE IF EXISTS Identities");
        } else if (from < 5) {
			db.execSQL("DROP TABLE IF EXISTS Identities");
			db.execSQL("DROP TABLE IF EXISTS wasParameters");
		} else {
			return;
		}

        onCreate(db);
	}
}
