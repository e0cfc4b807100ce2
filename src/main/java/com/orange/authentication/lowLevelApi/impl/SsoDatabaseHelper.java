/*
 * Creates and upgrades the local SQLite file "ssodb" with four tables: Identities, SsoParameters,
 * FingerPrints (k id, l key, m value) and a one-row Version table. SQLiteOpenHelper calls onCreate
 * when the file is new and onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.orange.authentication.lowLevelApi.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper class
 */
public class SsoDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ssodb";
	private static final int DATABASE_VERSION = 25;

	SsoDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private void insertVersionRow(SQLiteDatabase db) {
		// The 25 written here must stay equal to DATABASE_VERSION, because SsoProviderResolver
		// reads n from a provider's version path and rejects anything below its own 25.
		String query = "INSERT INTO Version(n) VALUES(25);";
		db.execSQL(query);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		String query = "CREATE TABLE Identities ("
				+ "a INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "g TEXT,"
				+ "b TEXT,"
				+ "c TEXT,"
				+ "d TEXT,"
				+ "e TEXT,"
				+ "f TEXT,"
				+ "h TEXT);";

		db.execSQL(query);

		query = "CREATE TABLE SsoParameters ("
				+ "h INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "i TEXT,"
				+ "j TEXT);";

		db.execSQL(query);

		query = "CREATE TABLE FingerPrints ("
				+ "k INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "l TEXT,"
				+ "m TEXT);";

		db.execSQL(query);

		query = "CREATE TABLE Version ("
				+ "n INTEGER);";
		db.execSQL(query);

		insertVersionRow(db);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int from, int to) {

		// No branch migrates rows: each drops tables and then calls onCreate, so stored data is
		// lost. From 24, all four tables are dropped; from 21, only Identities and SsoParameters;
		// from 25 or above the method returns untouched.
		if (from < 22) {
			db.execSQL("DROP TABLE IF EXISTS Identities");
			db.execSQL("DROP TABLE IF EXISTS SsoParameters");
		} else if (from < 23) {
			db.execSQL("DROP TABLE IF EXISTS Identities");
			db.execSQL("DROP TABLE IF EXISTS SsoParameters");
			db.execSQL("DROP TABLE IF EXISTS FingerPrints");
		} else if (from < 25) {
			db.execSQL("DROP TABLE IF EXISTS Identities");
			db.execSQL("DROP TABLE IF EXISTS SsoParameters");
			db.execSQL("DROP TABLE IF EXISTS FingerPrints");
			db.execSQL("DROP TABLE IF EXISTS Version");
		} else {
			return;
		}

		onCreate(db);
	}
}
