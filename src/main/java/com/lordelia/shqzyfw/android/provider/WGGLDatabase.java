/*
 * Opens shqzyfw.db and creates the single base_data table, taking its column names from
 * WGGLContract. The sync service opens it writable, clears the table and refills it in one
 * transaction.
 */
package com.lordelia.shqzyfw.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Helper for managing {@link SQLiteDatabase} that stores the base data.
 */
public class WGGLDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME = "shqzyfw.db";

	/**
	 * Raising this number triggers onUpgrade, which throws away the stored base_data rows.
	 */
	private static final int DATABASE_VERSION = 1;

	interface Tables {
		String BASE_DATA = "base_data";
	}

	public WGGLDatabase(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Code and name are NOT NULL and the extras may be null, but the sync service writes empty
		// strings for missing extras.
		db.execSQL("CREATE TABLE " + Tables.BASE_DATA  + "("
				+ BaseColumns._ID  +"  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ WGGLContract.BaseDataColumns.TYPE + "  INTEGER,"
				+ WGGLContract.BaseDataColumns.CODE + "  TEXT NOT NULL ,"
				+ WGGLContract.BaseDataColumns.NAME + "  TEXT NOT NULL,"
				+ WGGLContract.BaseDataColumns.EXTRA_1 + " TEXT,"
				+ WGGLContract.BaseDataColumns.EXTRA_2 + " TEXT)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops all base data and recreates an empty table, so the data has to be
		// synced again.
		db.execSQL("DROP TABLE IF EXISTS " + Tables.BASE_DATA);
		onCreate(db);
	}

}
