/*
 * Keeps MemoryLowItem records in their own SQLite table through the inherited read and write
 * handles, locking on whichever handle a method uses. Rows are found by their time string for
 * update and delete. query() returns them from the highest id down. A null handle turns writes
 * into no-ops, and reads into 0 or null.
 */
package com.vallalia.wagon.wagoncore.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.vallalia.wagon.wagoncore.constants.Constants;
import com.vallalia.wagon.wagoncore.database.item.MemoryLowItem;

import java.util.ArrayList;

public class MemoryLowDBManager extends AbstractDBManager<MemoryLowItem> {

	/**
	 * Built lazily on the first getInstance call, then shared.
	 */
	private static MemoryLowDBManager mDBManager = null;
	/**
	 * getMemoryLowItem looks these columns up by name, so this order is free.
	 */
	private String[] cColumns = new String[] { Constants.COMMON_DB_ID,
			Constants.LOG_MEMORY_LOW, Constants.LOG_TIME };

	private MemoryLowDBManager() {
	}

	public static MemoryLowDBManager getInstance() {
		if (mDBManager == null) {
			mDBManager = new MemoryLowDBManager();
		}
		return mDBManager;
	}

	@Override
	public void save(MemoryLowItem item) {
		if (mWriteDb != null) {
			synchronized (mWriteDb) {
				ContentValues values = new ContentValues();
				values.put(Constants.LOG_MEMORY_LOW, item.getMessage());
				values.put(Constants.LOG_TIME, item.getTime());

				// The _id column is omitted, so it comes from AUTOINCREMENT.
				mWriteDb.insert(WagonSQLiteHelper.TABLE_MEMORY_LOW, null, values);
			}
		}
	}

	@Override
	public MemoryLowItem query(MemoryLowItem item) {
		// Always returns null; single-item lookup is not implemented.
		return null;
	}

	@Override
	public int delete(MemoryLowItem item) {
		int res = 0;
		if (mWriteDb != null) {
			synchronized (mWriteDb) {
				if (item != null) {
					// Deletes every row whose time equals item.getTime() and returns how many were
					// removed. A null item deletes nothing.
					res = mWriteDb.delete(WagonSQLiteHelper.TABLE_MEMORY_LOW,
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
				// With a null where clause, all rows are removed and their count is returned.
				res = mWriteDb.delete(WagonSQLiteHelper.TABLE_MEMORY_LOW, null, null);
			}
		}

		return res;
	}

	@Override
	public int update(MemoryLowItem item) {
		int res = 0;
		if (mWriteDb != null) {
			synchronized (mWriteDb) {
				ContentValues values = new ContentValues();
				values.put(Constants.LOG_MEMORY_LOW, item.getMessage());
				values.put(Constants.LOG_TIME, item.getTime());
				// Only the message changes in practice, since rows are matched on the same time
				// value that is written.
				res = mWriteDb.update(WagonSQLiteHelper.TABLE_MEMORY_LOW, values,
						Constants.LOG_TIME + "=?",
						new String[] { item.getTime() });
			}
		}

		return res;
	}

	@Override
	public ArrayList<MemoryLowItem> query() {
		ArrayList<MemoryLowItem> lists = null;
		if (mReadDb != null) {
			synchronized (mReadDb) {
				// id descending gives the most recent insert first.
				Cursor cursor = mReadDb.query(WagonSQLiteHelper.TABLE_MEMORY_LOW,
						cColumns, null, null, null, null, Constants.COMMON_DB_ID
								+ " desc");
				// When there are no rows, lists stays null and callers get null.
				if (cursor != null && cursor.getCount() > 0) {
					lists = new ArrayList<MemoryLowItem>();
					while (cursor.moveToNext()) {
						lists.add(getMemoryLowItem(cursor));
					}
				}
				// The cursor is closed while the lock is still held, after all rows have been
				// copied out.
				if (cursor != null)
					cursor.close();
			}
		}

		return lists;
	}

	private MemoryLowItem getMemoryLowItem(Cursor cursor) {
		MemoryLowItem item = new MemoryLowItem();
		item.setId(cursor.getInt(cursor.getColumnIndex(Constants.COMMON_DB_ID)));
		item.setMessage(cursor.getString(cursor
				.getColumnIndex(Constants.LOG_MEMORY_LOW)));
		item.setTime(cursor
				.getString(cursor.getColumnIndex(Constants.LOG_TIME)));
		return item;
	}

}
