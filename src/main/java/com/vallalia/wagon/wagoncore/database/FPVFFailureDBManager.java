package com.vallalia.wagon.wagoncore.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.vallalia.wagon.wagoncore.database.item.FPVFFailureItem;

import java.util.ArrayList;

/**
 * Log store for fingerprint-verification-failure rows. Delete and update match rows by log_time,
 * not _id, so every row with the same time string is affected together.
 */
public class FPVFFailureDBManager extends AbstractDBManager<FPVFFailureItem> {

	private static FPVFFailureDBManager mDBManager = null;
	private String[] cColumns = new String[] { "_id",
			"log_fingerprint_verification_failure", "log_time" };

	private FPVFFailureDBManager() {
	}

	/**
	 * Creates the one shared instance on the first call and returns it on every later call.
	 */
	public static FPVFFailureDBManager getInstance() {
		if (mDBManager == null) {
			mDBManager = new FPVFFailureDBManager();
		}
		return mDBManager;
	}

	@Override
	public void save(FPVFFailureItem item) {
		// When mWriteDb is null the item is dropped without any error.
		if (mWriteDb != null) {
			synchronized (mWriteDb) {
				ContentValues values = new ContentValues();
				values.put("log_fingerprint_verification_failure",
						item.getMessage());
				values.put("log_time", item.getTime());

				mWriteDb.insert("table_fingerprint_verification_failure", null, values);
			}
		}
	}

	@Override
	public FPVFFailureItem query(FPVFFailureItem item) {
		return null;
	}

	@Override
	public int delete(FPVFFailureItem item) {
		int res = 0;
		if (mWriteDb != null) {
			synchronized (mWriteDb) {
				if (item != null) {
					// A null item deletes nothing and returns 0. Otherwise every row whose
					// log_time equals the item's time is removed.
					res = mWriteDb.delete("table_fingerprint_verification_failure",
							"log_time" + "=?",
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
				res = mWriteDb.delete("table_fingerprint_verification_failure", null, null);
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
				values.put("log_fingerprint_verification_failure",
						item.getMessage());
				values.put("log_time", item.getTime());
				// Rows are matched on log_time, so the returned count can be above 1 when several
				// rows share that time.
				res = mWriteDb.update("table_fingerprint_verification_failure", values,
						"log_time" + "=?",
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
				// AUTOINCREMENT ids grow with insert order, so ordering by _id desc returns the
				// newest row first.
				Cursor cursor = mReadDb.query("table_fingerprint_verification_failure",
						cColumns, null, null, null, null, "_id"
								+ " desc");
				// This returns null, not an empty list, when the table has no rows, the cursor is
				// null or mReadDb is null.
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
		// The columns are looked up by name, so cColumns must keep all three names.
		item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		item.setMessage(cursor.getString(cursor
				.getColumnIndex("log_fingerprint_verification_failure")));
		item.setTime(cursor
				.getString(cursor.getColumnIndex("log_time")));
		return item;
	}

}
