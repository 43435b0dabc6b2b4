/*
 * Opens a single-version SQLite database holding one table, messagesregistry, and offers generic
 * insert, read-all and delete-all operations by table name. Callers name the table on each call.
 * Rows go in as string maps whose keys must be column names.
 */
package com.ixnoria.realpeople.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The local store. messagesregistry keeps the rows of the latest registry search, its columns in
 * the order that ViewRegistry.loadRegistryList reads them by position.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "realpeople.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters because readers of getAllRecords index columns by position: fromx
        // is 0, tox 1, fromname 3 and message 6.
        db.execSQL("CREATE TABLE messagesregistry (fromx TEXT, tox TEXT, date TEXT, fromname TEXT,"
                + " image TEXT, toname TEXT, message TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each map key becomes a column. A key that is not a column of the table makes
     * SQLiteDatabase.insert return -1 instead of throwing, so that row is not stored.
     */
    public void insertRecord(HashMap<String, String> record, String table) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : record.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        getWritableDatabase().insert(table, null, values);
    }

    /**
     * Returns every row and every column in table order. The caller owns the cursor and must close
     * it.
     */
    public Cursor getAllRecords(String table) {
        return getReadableDatabase().query(table, null, null, null, null, null, null);
    }

    /**
     * A null where clause deletes every row of the table.
     */
    public void deleteAllRecords(String table) {
        getWritableDatabase().delete(table, null, null);
    }
}
