package com.vallalia.wagon.wagoncore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema for wagon.db. It has six log tables, each with an AUTOINCREMENT _id, one TEXT payload
 * column and a TEXT log_time. The managers repeat these table and column names as literals, so a
 * rename must change both sides.
 */
public class WagonSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * onCreate runs only when the file does not exist yet. Raising this calls onUpgrade, which
	 * changes nothing, so existing installs keep their old tables.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "wagon.db";
	public static final String TABLE_ACTIVATION = "table_activation";
	public static final String TABLE_ERROR = "table_error";
	public static final String TABLE_CRASH = "table_crash";
	public static final String TABLE_MEMORY_LOW = "table_memory_low";
	public static final String TABLE_FP_VF_FAILURE = "table_fingerprint_verification_failure";
	public static final String TABLE_DURATION = "table_duration";

	public WagonSQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createActivationTable(db);
		createErrorTable(db);
		createCrashTable(db);
		createMemoryLowTable(db);
		createFPVFFailureTable(db);
		createDurationTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The empty override replaces SQLiteOpenHelper's default, which throws when the stored version
	 * is higher than DB_VERSION.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void createActivationTable(SQLiteDatabase db) {
		// log_time is TEXT, so the managers' "log_time=?" lookups are exact string comparisons.
		String sql = "CREATE TABLE " + TABLE_ACTIVATION + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "log_native_active" + " TEXT," + "log_time" + " TEXT" + ");";
		db.execSQL(sql);
	}

	private void createErrorTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_ERROR + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "log_error" + " TEXT," + "log_time" + " TEXT" + ");";
		db.execSQL(sql);
	}

	private void createCrashTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_CRASH + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "log_crash" + " TEXT," + "log_time" + " TEXT" + ");";
		db.execSQL(sql);
	}

	private void createMemoryLowTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_MEMORY_LOW + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "log_memory_low" + " TEXT," + "log_time" + " TEXT" + ");";
		db.execSQL(sql);
	}

	private void createFPVFFailureTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_FP_VF_FAILURE + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "log_fingerprint_verification_failure" + " TEXT,"
				+ "log_time" + " TEXT" + ");";
		db.execSQL(sql);
	}

	private void createDurationTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_DURATION + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "log_duration" + " TEXT," + "log_time" + " TEXT" + ");";
		db.execSQL(sql);
	}

}
