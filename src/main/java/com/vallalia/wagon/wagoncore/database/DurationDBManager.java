/*
 * Singleton manager for the duration log table, storing a DurationItem's message in LOG_DURATION
 * and its time in LOG_TIME. Reads and writes use the handles opened by
 * AbstractDBManager.initDBManager and synchronize on them. While those handles are null, each
 * method returns null or 0 without touching the database. Delete and update select rows by equal
 * time strings, and query returns them highest _id first.
 */
package com.vallalia.wagon.wagoncore.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.vallalia.wagon.wagoncore.constants.Constants;
import com.vallalia.wagon.wagoncore.database.item.DurationItem;

import java.util.ArrayList;

/**
 * 时长表管理
 * 
 */
public class DurationDBManager extends AbstractDBManager<DurationItem> {

	private static DurationDBManager mDBManager = null;

	private DurationDBManager() {

	}

	private String[] cColumns = { Constants.COMMON_DB_ID,
			Constants.LOG_DURATION, Constants.LOG_TIME };

	/**
	 * Lazily creates the single instance; the base class must still be initialized with a Context
	 * before use.
	 */
	public static DurationDBManager getInstance() {
		if (mDBManager == null) {
			mDBManager = new DurationDBManager();
		}

		return mDBManager;
	}

	/**
	 * 保存
	 * 
	 * @param item
	 */
	@Override
	public void save(DurationItem item) {
		if (mWriteDb == null) {
			return;
		}
		synchronized (mWriteDb) {
			ContentValues values = new ContentValues();
			values.put(Constants.LOG_DURATION, item.getMessage());
			values.put(Constants.LOG_TIME, item.getTime());
			// No _id is supplied, so SQLite assigns the row id.
			mWriteDb.insert(WagonSQLiteHelper.TABLE_DURATION, null, values);
		}
	}

	@Override
	public int delete(DurationItem item) {
		if (mWriteDb == null) {
			return 0;
		}
		int result = 0;
		synchronized (mWriteDb) {
			// Passing null returns 0; otherwise all rows whose time matches are deleted, which may
			// be more than one.
			if (item != null) {
				result = mWriteDb.delete(WagonSQLiteHelper.TABLE_DURATION,
						Constants.LOG_TIME + "=?",
						new String[] { item.getTime() });
			}
		}
		return result;
	}

	@Override
	public int deleteAll() {
		if (mWriteDb == null) {
			return 0;
		}

		synchronized (mWriteDb) {
			// With no where clause every duration row is removed; the return value is the count
			// deleted.
			return mWriteDb.delete(WagonSQLiteHelper.TABLE_DURATION, null, null);
		}
	}

	@Override
	public int update(DurationItem item) {
		if (mWriteDb == null) {
			return 0;
		}

		synchronized (mWriteDb) {
			ContentValues values = new ContentValues();
			values.put(Constants.LOG_DURATION, item.getMessage());
			values.put(Constants.LOG_TIME, item.getTime());
			// Returns how many rows matched the time and were rewritten, so 0 means nothing was
			// stored for that time.
			return mWriteDb.update(WagonSQLiteHelper.TABLE_DURATION, values,
					Constants.LOG_TIME + "=?",
					new String[] { item.getTime() });
		}
	}

	@Override
	public ArrayList<DurationItem> query() {
		ArrayList<DurationItem> result = null;
		if (mReadDb == null) {
			return result;
		}

		synchronized (mReadDb) {
			Cursor cursor = mReadDb.query(WagonSQLiteHelper.TABLE_DURATION,
					cColumns, null, null, null, null, Constants.COMMON_DB_ID
							+ " desc");

			// When the cursor has no rows the result stays null instead of becoming an empty list.
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<DurationItem>();
				while (cursor.moveToNext()) {
					result.add(getDurationItem(cursor));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public DurationItem query(DurationItem item) {
		// Always returns null for any argument.
		return null;
	}

	private DurationItem getDurationItem(Cursor cursor) {
		DurationItem item = new DurationItem();
		// Uses name lookups against the columns requested in cColumns.
		item.setId(cursor.getInt(cursor.getColumnIndex(Constants.COMMON_DB_ID)));
		item.setMessage(cursor.getString(cursor
				.getColumnIndex(Constants.LOG_DURATION)));
		item.setTime(cursor
				.getString(cursor.getColumnIndex(Constants.LOG_TIME)));
		return item;
	}
}
