package com.mivivik.earmax;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of saved settings: one table, settings, with a row per save.
 */
public class SettingDbHelper extends SQLiteOpenHelper {

    public SettingDbHelper(Context context) {
        super(context, "settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, volume INTEGER, "
                + "preset INTEGER, first_bar INTEGER, second_bar INTEGER, third_bar INTEGER, fourth_bar INTEGER, "
                + "fifth_bar INTEGER, bass_boost INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
