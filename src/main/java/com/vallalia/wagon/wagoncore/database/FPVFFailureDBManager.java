/*
 * Saves and reads FPVFFailureItem rows in a single SQLite table, using the mWriteDb and mReadDb
 * handles inherited from AbstractDBManager. Each method locks the handle it uses. Delete and
 * update find rows by their time string, not by id. The list query returns rows with the highest
 * id first. When the handle a method needs is null, it does nothing and returns 0 or null.
 */
package com.vallalia.wagon.wagoncore.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.vallalia.wagon.wagoncore.constants.Constants;
import com.vallalia.wagon.wagoncore.database.item.FPVFFailureItem;

import java.util.ArrayList;

public class FPVFFailureDBManager extends AbstractDBManager<FPVFFailureItem> {

	/**
	 * Created on the first getInstance call and reused by later calls.
	 */
	private static FPVFFailureDBManager mDBManager = null;
	/**
	 * Projection for query(). getFPVFFailureItem looks columns up by name, so their order here
	 * does not matter.
	 */
	private String[] cColumns = new String[] { Constants.COMMON_DB_ID,
			Constants.LOG_FP_VF_FAILURE, Constants.LOG_TIME };

	private FPVFFailureDBManager() {
	}

	public static FPVFFailureDBManager getInstance() {
		if (mDBManager == null) {
			mDBManager = new FPVFFailureDBManager();
		}
		return mDBManager;
	}

	@Override
	public void save(FPVFFailureItem item) {
		// If there is no write handle, the item is dropped without any error.
		if (mWriteDb != null) {
			synchronized (mWriteDb) {
				ContentValues values = new ContentValues();
				values.put(Constants.LOG_FP_VF_FAILURE,
						item.getMessage());
				values.put(Constants.LOG_TIME, item.getTime());

				// The id column is left out, so SQLite assigns the next AUTOINCREMENT id.
				mWriteDb.insert(WagonSQLiteHelper.TABLE_FP_VF_FAILURE, null, values);
			}
		}
	}

	@Override
	public FPVFFailureItem query(FPVFFailureItem item) {
		// Lookup by item is not supported here and always returns null.
		return null;
	}

	@Override
	public int delete(FPVFFailureItem item) {
		int res = 0;
		if (mWriteDb != null) {
			synchronized (mWriteDb) {
				if (item != null) {
					// Matches on time, so every row with the same time string is removed, and the
					// count of removed rows is returned.
					res = mWriteDb.delete(WagonSQLiteHelper.TABLE_FP_VF_FAILURE,
							Constants.LOG_TIME + "=?",
							new String[] { item.getTime() });
				}
			}
		}

		return res;
	}

	@Override
	public int deleteAll() {
		int res = 0;
		if (mWriteDb != null) {
			synchronized (mWriteDb) {
				// A null where clause empties the table and returns the number of rows removed.
				res = mWriteDb.delete(WagonSQLiteHelper.TABLE_FP_VF_FAILURE, null, null);
			}
		}

		return res;
	}

	@Override
	public int update(FPVFFailureItem item) {
		int res = 0;
		if (mWriteDb != null) {
			synchronized (mWriteDb) {
				ContentValues values = new ContentValues();
				values.put(Constants.LOG_FP_VF_FAILURE,
						item.getMessage());
				values.put(Constants.LOG_TIME, item.getTime());
				// Rewrites the message of each row whose time equals the item's time. The time
				// column is written back with the same value.
				res = mWriteDb.update(WagonSQLiteHelper.TABLE_FP_VF_FAILURE, values,
						Constants.LOG_TIME + "=?",
						new String[] { item.getTime() });
			}
		}

		return res;
	}

	@Override
	public ArrayList<FPVFFailureItem> query() {
		ArrayList<FPVFFailureItem> lists = null;
		if (mReadDb != null) {
			synchronized (mReadDb) {
				// Ordering by id descending lists the newest inserts first, because AUTOINCREMENT
				// ids only grow.
				Cursor cursor = mReadDb.query(WagonSQLiteHelper.TABLE_FP_VF_FAILURE,
						cColumns, null, null, null, null, Constants.COMMON_DB_ID
								+ " desc");
				// An empty table gives null, not an empty list.
				if (cursor != null && cursor.getCount() > 0) {
					lists = new ArrayList<FPVFFailureItem>();
					while (cursor.moveToNext()) {
						lists.add(getFPVFFailureItem(cursor));
					}
				}
				if (cursor != null)
					cursor.close();
			}
		}

		return lists;
	}

	private FPVFFailureItem getFPVFFailureItem(Cursor cursor) {
		FPVFFailureItem item = new FPVFFailureItem();
		item.setId(cursor.getInt(cursor.getColumnIndex(Constants.COMMON_DB_ID)));
		item.setMessage(cursor.getString(cursor
				.getColumnIndex(Constants.LOG_FP_VF_FAILURE)));
		item.setTime(cursor
				.getString(cursor.getColumnIndex(Constants.LOG_TIME)));
		return item;
	}

}
