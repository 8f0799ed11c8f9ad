/*
 * Opens wash.db at schema version 1 and creates its one table, error. Each row holds an
 * auto-numbered id, a title and a stack trace, and the upgrade hook does nothing.
 */
package com.zenravik.c.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "wash.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE error (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, trace TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
