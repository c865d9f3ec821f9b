/*
 * Opens the SQLite file that stores recorded user actions and creates its one table, using the
 * column names from TableAction. A lazily built, process-wide instance is handed out by
 * getInstance, so every caller shares one helper.
 */
package com.brameria.smartaircondition.action.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActionDatabaseHelper extends SQLiteOpenHelper{
    private static final String DB_NAME = "airaction.db";
    private static final int DB_VERSION = 1;
    private static ActionDatabaseHelper instance = null;
    /**
     * Synchronized so two threads calling at once cannot both see null and build two helpers; the
     * Context from the first call is the one kept.
     */
    public static synchronized ActionDatabaseHelper getInstance(Context mContext){
        if (instance == null) {
            instance = new ActionDatabaseHelper(mContext);
        }
        return instance;
    }
    private ActionDatabaseHelper(Context mContext){
        super(mContext, DB_NAME, null, DB_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; "if not exists" keeps a repeated run
        // harmless.
        db.execSQL("create table if not exists " + TableAction.ACTION_TABLE_NAME + "("
                + TableAction.USER_ID +  " TEXT, "
                + TableAction.BUTTON_ACTION +  " TEXT, "
                + TableAction.PAGE_ACTION +  " TEXT, "
                + TableAction.EXEC_TIME +  " INTEGER, "
                + TableAction.PAGE_STATUES +  " TEXT, "
                + TableAction.P_IMEI +  " TEXT, "
                + TableAction.START_TIME +  " TEXT)");
    }

    /**
     * Called only when DB_VERSION is raised above the stored version, so at version 1 it never
     * runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
}
