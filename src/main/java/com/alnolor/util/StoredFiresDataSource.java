package com.alnolor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alnolor.fires.LocalFire;

import java.util.ArrayList;

public class StoredFiresDataSource {
    private static final String TAG = "StoredFiresDataSource";

    // Database fields
    private SQLiteDatabase database_;
    private MySQLiteHelper dbHelper_;
    private final String[] allColumns_ = { MySQLiteHelper.COLUMN_SERIAL,
                                           MySQLiteHelper.COLUMN_NAME,
                                           MySQLiteHelper.COLUMN_IP };

    public StoredFiresDataSource(Context context) {
        dbHelper_ = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database_ = dbHelper_.getWritableDatabase();
    }

    public void close() {
        dbHelper_.close();
    }

    public boolean isOpen() {
        return database_.isOpen();
    }

    public void recreateDb(Context context) {
        dbHelper_.onUpgrade(database_, 1, 2);
        dbHelper_.close();
        dbHelper_ = new MySQLiteHelper(context);
        open();
    }

    public void storeFire(LocalFire fire) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_SERIAL, fire.getSerial());
        values.put(MySQLiteHelper.COLUMN_NAME, fire.getName());
        values.put(MySQLiteHelper.COLUMN_IP, fire.getIp());
        database_.insert(MySQLiteHelper.TABLE_FIRES, null, values);
    }

    public void deleteFireBySerial(int serial) {
        String where_clause = "serial = " + serial;
        database_.delete(MySQLiteHelper.TABLE_FIRES, where_clause, null);
    }

    public String getStoredFireName(int serial) {
        // Blank local Fire to return if no stored fire has this serial
        LocalFire blank_fire = new LocalFire();
        LocalFire return_fire;

        // Query the Table for all the table
        Cursor cursor = database_.query(MySQLiteHelper.TABLE_FIRES,
                allColumns_, null, null, null, null, null);

        // Traverse the results
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Try catch block gets around exception when getting the next cursor
            return_fire = new LocalFire();

            try {
                return_fire = cursorToFire(cursor);
            } catch( Exception e) {
                Log.e(TAG, e.getClass() + " Corrupt database entry");
            }

            if (return_fire.getSerial() == serial) {
                cursor.close();
                return return_fire.getName();
            }

            cursor.moveToNext();
        }

        // Clean up and return the blank name
        cursor.close();
        return blank_fire.getName();
    }

    public ArrayList<LocalFire> getStoredFires() {
        // Make a temporary list to put the fires
        ArrayList<LocalFire> fires = new ArrayList<>();

        // Query the Table for all the table
        Cursor cursor = database_.query(MySQLiteHelper.TABLE_FIRES,
                allColumns_, null, null, null, null, null);

        // Traverse the results
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Try catch block gets around exception when getting the next cursor
            LocalFire fire = new LocalFire();

            try {
                fire = cursorToFire(cursor);
            } catch( Exception e) {
                Log.e(TAG, e.getClass() + " Corrupt database entry");
            }
            fires.add(fire);
            cursor.moveToNext();
        }

        // Clean up and return the entire list
        cursor.close();
        return fires;
    }

    private LocalFire cursorToFire(Cursor cursor) {
        int serial = cursor.getInt(0);
        String name = cursor.getString(1);
        String ip = cursor.getString(2);
        return new LocalFire(serial, name, ip);
    }
}
