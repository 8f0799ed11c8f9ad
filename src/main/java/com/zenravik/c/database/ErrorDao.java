/*
 * Stores error reports in the local SQLite table "error" and reads or removes them through
 * DBHelper. Each method opens its own connection and closes it before returning, so no database
 * state is kept between calls and the methods can be called in any order.
 */
package com.zenravik.c.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenravik.c.model.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class ErrorDao {
	private DBHelper dbHelper;

	public ErrorDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * Returns true only when SQLite reports a new row id; a thrown exception is logged and leaves
	 * the id at -1, so the result is false.
	 */
	public boolean insert(ErrorInfo info) {
		boolean result = false;
		// 获取数据库连接，可写
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 判断是否连接成功
		if (db.isOpen()) {
			// 创建ContentValues对象
			ContentValues values = new ContentValues();
			values.put("title", info.title);
			values.put("trace", info.trace);

			// 插入数据
			long rowid = -1;
			try {
				rowid = db.insert("error", "trace", values);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("ERROR", null, e);
			}
			// 关闭数据库连接
			db.close();
			if (rowid != -1) {
				// 插入本地数据库成功
				result = true;
			}
		}

		return result;
	}

	/**
	 * Returns null if the connection is not open; otherwise returns a list, which is empty when
	 * the table has no rows.
	 */
	public List<ErrorInfo> queryAll() {
		List<ErrorInfo> list = null;
		// 获取数据库连接
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// 判断连接是否创建成功
		if (db.isOpen()) {
			String[] columns = { "_id", "title", "trace" };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			Cursor cursor = db.query("error", columns, selection,
					selectionArgs, groupBy, having, orderBy);
			
			list = new ArrayList<ErrorInfo>();
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Column indexes follow the order of the columns array: 0 is _id, 1 is title,
					// 2 is trace.
					int id = cursor.getInt(0); 
					String title = cursor.getString(1);
					String content = cursor.getString(2);

					ErrorInfo info = new ErrorInfo(id,title,content);
					list.add(info);
				}
			}
			// 关闭Cursor
			cursor.close();
			// 关闭数据库连接
			db.close();
		}
		return list;

	}
	
	public void delete(int id) { 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			String whereClause = "_id = ?";
			// The integer id is bound as a string argument, so 7 becomes "7" and matches the row
			// whose _id equals it.
			String[] whereArgs = {id +""};
			db.delete("error", whereClause, whereArgs);
			db.close();
		}
	}
	

}
