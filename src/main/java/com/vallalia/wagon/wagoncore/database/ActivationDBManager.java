/*
 * Singleton manager for the activation log table, mapping an ActivationItem's message and time to
 * the LOG_ACTIVE and LOG_TIME columns. Each write locks on the writable handle and each read locks
 * on the readable handle. Every method returns early with null, 0 or false while those handles are
 * unset. Rows are matched by their time string for delete, update and existence checks, and full
 * listings come back with the highest _id first.
 */
package com.vallalia.wagon.wagoncore.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.vallalia.wagon.wagoncore.constants.Constants;
import com.vallalia.wagon.wagoncore.database.item.ActivationItem;

import java.util.ArrayList;

/**
 * Activation表管理
 * 
 */
public class ActivationDBManager extends AbstractDBManager<ActivationItem> {

	private static ActivationDBManager mDBManager = null;

	private ActivationDBManager() {

	}

	/**
	 * getActivationItem reads columns by name, so the order here does not matter, but each column
	 * it reads must be listed.
	 */
	private String[] cColumns = { Constants.COMMON_DB_ID,
			Constants.LOG_ACTIVE, Constants.LOG_TIME };

	/**
	 * Creating the instance does not open the database; initDBManager from the base class must run
	 * before any reads or writes take effect.
	 */
	public static ActivationDBManager getInstance() {
		if (mDBManager == null) {
			mDBManager = new ActivationDBManager();
		}

		return mDBManager;
	}

	@Override
	public void save(ActivationItem item) {
		if (mWriteDb == null) {
			return;
		}
		synchronized (mWriteDb) {
			ContentValues values = new ContentValues();
			values.put(Constants.LOG_ACTIVE, item.getMessage());
			values.put(Constants.LOG_TIME, item.getTime());
			// _id is not put, so the database assigns it on insert.
			mWriteDb.insert(WagonSQLiteHelper.TABLE_ACTIVATION, null, values);
		}
	}

	@Override
	public int delete(ActivationItem item) {
		if (mWriteDb == null) {
			return 0;
		}
		int result = 0;
		synchronized (mWriteDb) {
			// A null item deletes nothing and returns 0; otherwise every row with the same time
			// string is removed, so duplicate times are deleted together.
			if (item != null) {
				result = mWriteDb.delete(WagonSQLiteHelper.TABLE_ACTIVATION,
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
			// A null where clause deletes every row and returns how many were removed.
			return mWriteDb.delete(WagonSQLiteHelper.TABLE_ACTIVATION, null,
					null);
		}
	}

	@Override
	public int update(ActivationItem item) {
		if (mWriteDb == null) {
			return 0;
		}

		synchronized (mWriteDb) {
			ContentValues values = new ContentValues();
			values.put(Constants.LOG_ACTIVE, item.getMessage());
			values.put(Constants.LOG_TIME, item.getTime());
			// Rewrites every row whose time equals the item's time and returns the number changed,
			// 0 when none match.
			return mWriteDb.update(WagonSQLiteHelper.TABLE_ACTIVATION, values,
					Constants.LOG_TIME + "=?",
					new String[] { item.getTime() });
		}
	}

	@Override
	public ArrayList<ActivationItem> query() {
		ArrayList<ActivationItem> result = null;
		if (mReadDb == null) {
			return result;
		}

		synchronized (mReadDb) {
			Cursor cursor = mReadDb.query(WagonSQLiteHelper.TABLE_ACTIVATION,
					cColumns, null, null, null, null, Constants.COMMON_DB_ID
							+ " desc");

			// An empty table yields null, not an empty list, so callers must check for null.
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<ActivationItem>();
				while (cursor.moveToNext()) {
					result.add(getActivationItem(cursor));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public ActivationItem query(ActivationItem item) {
		// Always returns null, whatever item is passed.
		return null;
	}

	/**
	 * 通过time判断数据是否存在
	 * 
	 * @param time
	 * @return
	 */
	public boolean isDataExist(String time) {
		boolean result = false;
		if (mReadDb == null) {
			return result;
		}
		synchronized (mReadDb) {
			Cursor cursor = mReadDb.query(WagonSQLiteHelper.TABLE_ACTIVATION,
					cColumns, Constants.LOG_TIME + "=?",
					new String[] { time }, null, null, Constants.COMMON_DB_ID
							+ " desc");
			// Any matching row makes the result true; the cursor is closed on both branches before
			// the lock is released.
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
				cursor.close();
			} else {
				if (cursor != null) {
					cursor.close();
				}
				result = false;
			}
		}
		return result;
	}

	private ActivationItem getActivationItem(Cursor cursor) {
		ActivationItem item = new ActivationItem();
		// Columns are found by name from the projection, so a renamed constant in Constants
		// changes both the query and this mapping.
		item.setId(cursor.getInt(cursor.getColumnIndex(Constants.COMMON_DB_ID)));
		item.setMessage(cursor.getString(cursor
				.getColumnIndex(Constants.LOG_ACTIVE)));
		item.setTime(cursor
				.getString(cursor.getColumnIndex(Constants.LOG_TIME)));
		return item;
	}
}
