/*
 * Singleton manager for the crash log table, storing a CrashItem's message in LOG_CRASH and its
 * time in LOG_TIME. Writes lock on the writable handle and reads lock on the readable handle
 * inherited from AbstractDBManager. Every method returns null or 0 until initDBManager has opened
 * them. Rows are identified by their time string for delete and update, and query lists them by
 * _id descending.
 */
package com.vallalia.wagon.wagoncore.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.vallalia.wagon.wagoncore.constants.Constants;
import com.vallalia.wagon.wagoncore.database.item.CrashItem;

import java.util.ArrayList;

/**
 * 异常Crash表管理
 * 
 */
public class CrashDBManager extends AbstractDBManager<CrashItem> {

	private static CrashDBManager mDBManager = null;

	private CrashDBManager() {

	}

	private String[] cColumns = { Constants.COMMON_DB_ID, Constants.LOG_CRASH,
			Constants.LOG_TIME };

	/**
	 * Not synchronized; the returned instance has no open database until initDBManager is called
	 * on it.
	 */
	public static CrashDBManager getInstance() {
		if (mDBManager == null) {
			mDBManager = new CrashDBManager();
		}

		return mDBManager;
	}

	/**
	 * 保存
	 * 
	 * @param item
	 */
	@Override
	public void save(CrashItem item) {
		if (mWriteDb == null) {
			return;
		}
		synchronized (mWriteDb) {
			ContentValues values = new ContentValues();
			values.put(Constants.LOG_CRASH, item.getMessage());
			values.put(Constants.LOG_TIME, item.getTime());
			// The database generates _id; only the message and time are supplied.
			mWriteDb.insert(WagonSQLiteHelper.TABLE_CRASH, null, values);
		}
	}

	@Override
	public int delete(CrashItem item) {
		if (mWriteDb == null) {
			return 0;
		}
		int result = 0;
		synchronized (mWriteDb) {
			// Deletes every row sharing the item's time and returns that count; a null item leaves
			// the table unchanged and yields 0.
			if (item != null) {
				result = mWriteDb.delete(WagonSQLiteHelper.TABLE_CRASH,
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
			// Clears the whole crash table and reports the number of rows removed.
			return mWriteDb.delete(WagonSQLiteHelper.TABLE_CRASH, null, null);
		}
	}

	@Override
	public int update(CrashItem item) {
		if (mWriteDb == null) {
			return 0;
		}

		synchronized (mWriteDb) {
			ContentValues values = new ContentValues();
			values.put(Constants.LOG_CRASH, item.getMessage());
			values.put(Constants.LOG_TIME, item.getTime());
			// Matching on time means several rows with the same time are all overwritten with this
			// item's message.
			return mWriteDb.update(WagonSQLiteHelper.TABLE_CRASH, values,
					Constants.LOG_TIME + "=?",
					new String[] { item.getTime() });
		}
	}

	@Override
	public ArrayList<CrashItem> query() {
		ArrayList<CrashItem> result = null;
		if (mReadDb == null) {
			return result;
		}

		synchronized (mReadDb) {
			Cursor cursor = mReadDb.query(WagonSQLiteHelper.TABLE_CRASH,
					cColumns, null, null, null, null, Constants.COMMON_DB_ID
							+ " desc");

			// Null is returned for an empty table; a non-null result always holds at least one
			// item.
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<CrashItem>();
				while (cursor.moveToNext()) {
					result.add(getCrashItem(cursor));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public CrashItem query(CrashItem item) {
		// Always returns null; single-item lookup is not backed by a query here.
		return null;
	}

	private CrashItem getCrashItem(Cursor cursor) {
		CrashItem item = new CrashItem();
		// Each field is read by column name, relying on cColumns to include that column.
		item.setId(cursor.getInt(cursor.getColumnIndex(Constants.COMMON_DB_ID)));
		item.setMessage(cursor.getString(cursor
				.getColumnIndex(Constants.LOG_CRASH)));
		item.setTime(cursor
				.getString(cursor.getColumnIndex(Constants.LOG_TIME)));
		return item;
	}
}
