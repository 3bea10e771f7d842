/*
 * Singleton manager for the error log table, storing an ErrorItem's message in LOG_ERROR and its
 * time in LOG_TIME. All access goes through the readable or writable handle set up by
 * AbstractDBManager, with a lock on that handle. When initDBManager has not run, writes are
 * skipped and reads return null or 0. Rows are keyed by time for delete and update, and query
 * lists them by _id descending.
 */
package com.vallalia.wagon.wagoncore.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.vallalia.wagon.wagoncore.constants.Constants;
import com.vallalia.wagon.wagoncore.database.item.ErrorItem;

import java.util.ArrayList;

/**
 * 异常Error表管理
 * 
 */
public class ErrorDBManager extends AbstractDBManager<ErrorItem> {

	private static ErrorDBManager mDBManager = null;

	private ErrorDBManager() {

	}

	private String[] cColumns = { Constants.COMMON_DB_ID, Constants.LOG_ERROR,
			Constants.LOG_TIME };

	/**
	 * The first call builds the instance; the database is only available after initDBManager is
	 * called on it.
	 */
	public static ErrorDBManager getInstance() {
		if (mDBManager == null) {
			mDBManager = new ErrorDBManager();
		}

		return mDBManager;
	}

	/**
	 * 保存
	 * 
	 * @param item
	 */
	@Override
	public void save(ErrorItem item) {
		if (mWriteDb == null) {
			return;
		}
		synchronized (mWriteDb) {
			ContentValues values = new ContentValues();
			values.put(Constants.LOG_ERROR, item.getMessage());
			values.put(Constants.LOG_TIME, item.getTime());
			// _id is left to the database, which assigns it on insert.
			mWriteDb.insert(WagonSQLiteHelper.TABLE_ERROR, null, values);
		}
	}

	@Override
	public int delete(ErrorItem item) {
		if (mWriteDb == null) {
			return 0;
		}
		int result = 0;
		synchronized (mWriteDb) {
			// A null item is a no-op returning 0; rows that share the item's time are all deleted.
			if (item != null) {
				result = mWriteDb.delete(WagonSQLiteHelper.TABLE_ERROR,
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
			// Empties the error table and returns the number of rows deleted.
			return mWriteDb.delete(WagonSQLiteHelper.TABLE_ERROR, null, null);
		}
	}

	@Override
	public int update(ErrorItem item) {
		if (mWriteDb == null) {
			return 0;
		}

		synchronized (mWriteDb) {
			ContentValues values = new ContentValues();
			values.put(Constants.LOG_ERROR, item.getMessage());
			values.put(Constants.LOG_TIME, item.getTime());
			// All rows with this time receive the new message and time; the count updated is
			// returned.
			return mWriteDb.update(WagonSQLiteHelper.TABLE_ERROR, values,
					Constants.LOG_TIME + "=?",
					new String[] { item.getTime() });
		}
	}

	@Override
	public ArrayList<ErrorItem> query() {
		ArrayList<ErrorItem> result = null;
		if (mReadDb == null) {
			return result;
		}

		synchronized (mReadDb) {
			Cursor cursor = mReadDb.query(WagonSQLiteHelper.TABLE_ERROR,
					cColumns, null, null, null, null, Constants.COMMON_DB_ID
							+ " desc");

			// Callers receive null when no rows exist, never an empty list.
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<ErrorItem>();
				while (cursor.moveToNext()) {
					result.add(getErrorItem(cursor));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public ErrorItem query(ErrorItem item) {
		// Always returns null regardless of the item passed.
		return null;
	}

	private ErrorItem getErrorItem(Cursor cursor) {
		ErrorItem item = new ErrorItem();
		// Column positions are looked up by name from the cColumns projection.
		item.setId(cursor.getInt(cursor.getColumnIndex(Constants.COMMON_DB_ID)));
		item.setMessage(cursor.getString(cursor
				.getColumnIndex(Constants.LOG_ERROR)));
		item.setTime(cursor
				.getString(cursor.getColumnIndex(Constants.LOG_TIME)));
		return item;
	}
}
