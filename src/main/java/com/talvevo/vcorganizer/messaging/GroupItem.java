package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat's own small database (vcchat.db) with the key_value table. Creating an instance opens
 * it; its handles stay in the static fields for KeyValueStore.
 */
class GroupItem extends SQLiteOpenHelper {
    static SQLiteDatabase readableDatabase;
    static SQLiteDatabase writableDatabase;

    GroupItem(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, "vcchat.db", null, 1);
        writableDatabase = getWritableDatabase();
        readableDatabase = writableDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE key_value (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
