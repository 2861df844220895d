/*
 * Opens the stored_fires database through SQLiteOpenHelper, with one table keyed by serial that
 * holds a non-null name and IP. Android calls onCreate when the file is first created. It calls
 * onUpgrade when DATABASE_VERSION is higher than the stored version, which drops the table and
 * creates it again empty.
 */
package com.alnolor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {
	private static final String TAG = "MySQLiteHelper";
	
	public static final String TABLE_FIRES	= "stored_fires";
	
	/**
	 * As the integer primary key it allows at most one row per serial, so LocalFireList deletes a
	 * serial's row before storing it again.
	 */
	public static final String COLUMN_SERIAL	= "serial";
	public static final String COLUMN_NAME		= "name";
	public static final String COLUMN_IP		= "ip"; 

	public static final String DATABASE_NAME = TABLE_FIRES + ".db";
	/**
	 * Raising this runs onUpgrade, which discards every stored fire.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table " 
											    + TABLE_FIRES + "( " +
												   COLUMN_SERIAL + " integer primary key, " +
												   COLUMN_NAME	 + " text not null, " +
												   COLUMN_IP	 + " text not null " +
												   ");";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FIRES);
		onCreate(db);
	}
}
