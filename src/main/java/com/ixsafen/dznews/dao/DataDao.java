/*
 * Stores and reads cached JSON text in one SQLite table keyed by kind, area code and id, opening a
 * fresh helper and database for each call and closing it before returning. Every insert replaces
 * the row with the same key and stamps the current time. find reads one column of that row, so the
 * check methods test for presence through the time column, and findNewsFreshTime parses it back to
 * a long.
 */
package com.ixsafen.dznews.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's cache: one SQLite table of JSON text by kind, area code and id, with the time it was
 * stored. The share address of the last news page is kept in memory only.
 */
public class DataDao {
	/**
	 * Row kinds; together with area code and id they make up the table's primary key.
	 */
	private static final String AREAS = "areas";
	private static final String MENU = "menu";
	private static final String SPLASH = "splash";
	private static final String NEWS = "news";

	/**
	 * Lazily created shared instance; no database handle is kept between calls.
	 */
	private static DataDao instance;
	private String shareUrl;

	public static DataDao getInstance() {
		if (instance == null) {
			instance = new DataDao();
		}
		return instance;
	}

	/**
	 * What a check call answers: whether the row is stored.
	 */
	public static class CheckResult {
		private final boolean exist;

		CheckResult(boolean exist) {
			this.exist = exist;
		}

		public boolean isExist() {
			return exist;
		}
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "dznews.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The composite primary key is what lets CONFLICT_REPLACE overwrite an earlier row for
			// the same kind, area and id instead of adding a second one.
			db.execSQL("CREATE TABLE data (kind TEXT NOT NULL, areaCode TEXT NOT NULL, id TEXT NOT NULL,"
					+ " json TEXT, time INTEGER NOT NULL, PRIMARY KEY (kind, areaCode, id))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private void insert(Context context, String kind, String areaCode, String id, String json) {
		SQLiteDatabase db = new Helper(context).getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("kind", kind);
			// String.valueOf turns a null area code or id into the text "null", so the NOT NULL
			// columns accept it, and find converts the same way to match it.
			values.put("areaCode", String.valueOf(areaCode));
			values.put("id", String.valueOf(id));
			values.put("json", json);
			values.put("time", System.currentTimeMillis());
			// A replaced row gets a new time, so the fresh time reflects the latest store.
			db.insertWithOnConflict("data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			db.close();
		}
	}

	/**
	 * The stored column ("json" or "time") of one row, or null when there is none.
	 */
	private String find(Context context, String column, String kind, String areaCode, String id) {
		SQLiteDatabase db = new Helper(context).getReadableDatabase();
		try {
			Cursor cursor = db.query("data", new String[] { column }, "kind = ? AND areaCode = ? AND id = ?",
					new String[] { kind, String.valueOf(areaCode), String.valueOf(id) }, null, null, null);
			try {
				// The key is unique, so at most one row matches; the INTEGER time column is read
				// back as its decimal text.
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	public CheckResult checkArea(Context context) {
		return new CheckResult(find(context, "time", AREAS, "", "") != null);
	}

	public CheckResult checkLeftMenu(Context context, String areaCode) {
		return new CheckResult(find(context, "time", MENU, areaCode, "") != null);
	}

	public CheckResult checkSplash(Context context, String areaCode) {
		return new CheckResult(find(context, "time", SPLASH, areaCode, "") != null);
	}

	public void insertAreas(Context context, String json) {
		insert(context, AREAS, "", "", json);
	}

	public void insertLeftMenu(Context context, String areaCode, String json) {
		insert(context, MENU, areaCode, "", json);
	}

	public String findLeftMenu(Context context, String areaCode) {
		return find(context, "json", MENU, areaCode, "");
	}

	public void insertNews(Context context, String areaCode, String id, String json) {
		insert(context, NEWS, areaCode, id, json);
	}

	public String findNews(Context context, String areaCode, String id) {
		return find(context, "json", NEWS, areaCode, id);
	}

	/**
	 * When the news of this area and id were last stored; 0 when never.
	 */
	public long findNewsFreshTime(Context context, String areaCode, String id) {
		String time = find(context, "time", NEWS, areaCode, id);
		return time == null ? 0 : Long.parseLong(time);
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
