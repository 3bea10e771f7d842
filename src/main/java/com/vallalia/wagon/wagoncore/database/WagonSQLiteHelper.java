/*
 * Opens wagon.db at version 1 through SQLiteOpenHelper. The six CREATE TABLE statements run only
 * when the file is first created. The upgrade and downgrade hooks are empty, so a version change
 * leaves the existing tables as they were. The manager classes use the public table-name constants
 * here as the targets of their queries.
 */
package com.vallalia.wagon.wagoncore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallalia.wagon.wagoncore.constants.Constants;

/**
 * Schema for wagon.db. It has six log tables, each with an AUTOINCREMENT _id, one TEXT payload
 * column and a TEXT log_time. The column names come from Constants, which the managers use too.
 */
public class WagonSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * If this rises above an installed database's version, onUpgrade is called, and it changes
	 * nothing.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "wagon.db";
	public static final String TABLE_ACTIVATION = "table_activation";
	public static final String TABLE_ERROR = "table_error";
	public static final String TABLE_CRASH = "table_crash";
	public static final String TABLE_MEMORY_LOW = "table_memory_low";
	/**
	 * Managers refer to this table only through the constant, so the long string appears only
	 * here.
	 */
	public static final String TABLE_FP_VF_FAILURE = "table_fingerprint_verification_failure";
	public static final String TABLE_DURATION = "table_duration";

	/**
	 * Passing a null CursorFactory gives the default cursors. SQLiteOpenHelper opens or creates
	 * the file only when a database handle is first requested.
	 */
	public WagonSQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Plain CREATE TABLE throws if a table already exists. This is why the statements run only
		// inside onCreate, which SQLiteOpenHelper calls once for a new file.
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

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void createActivationTable(SQLiteDatabase db) {
		// Builds a statement of the form CREATE TABLE table_activation(<id> INTEGER PRIMARY KEY
		// AUTOINCREMENT,<active> TEXT,<time> TEXT);
		String sql = "CREATE TABLE " + TABLE_ACTIVATION + "("
				+ Constants.COMMON_DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Constants.LOG_ACTIVE + " TEXT," + Constants.LOG_TIME + " TEXT" + ");";
		db.execSQL(sql);
	}

	private void createErrorTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_ERROR + "("
				+ Constants.COMMON_DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Constants.LOG_ERROR + " TEXT," + Constants.LOG_TIME + " TEXT" + ");";
		db.execSQL(sql);
	}

	private void createCrashTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_CRASH + "("
				+ Constants.COMMON_DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Constants.LOG_CRASH + " TEXT," + Constants.LOG_TIME + " TEXT" + ");";
		db.execSQL(sql);
	}

	private void createMemoryLowTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_MEMORY_LOW + "("
				+ Constants.COMMON_DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Constants.LOG_MEMORY_LOW + " TEXT," + Constants.LOG_TIME + " TEXT" + ");";
		db.execSQL(sql);
	}

	private void createFPVFFailureTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_FP_VF_FAILURE + "("
				+ Constants.COMMON_DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Constants.LOG_FP_VF_FAILURE + " TEXT,"
				+ Constants.LOG_TIME + " TEXT" + ");";
		db.execSQL(sql);
	}

	private void createDurationTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_DURATION + "("
				+ Constants.COMMON_DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Constants.LOG_DURATION + " TEXT," + Constants.LOG_TIME + " TEXT" + ");";
		db.execSQL(sql);
	}

}
