/*
 * Base for table managers. initDBManager stores a Context, builds one WagonSQLiteHelper and opens
 * a readable and a writable database handle that subclasses use for save, query, update and
 * delete. Until initDBManager runs with a non-null context, both handles stay null and the
 * subclasses here return early. close shuts the helper and both handles, then nulls every field,
 * so the manager must be initialized again before further use.
 */
package com.vallalia.wagon.wagoncore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 数据库抽象类
 * 
 * @param <T>
 *            数据库实体对象
 * 
 */

public abstract class AbstractDBManager<T> {

	protected WagonSQLiteHelper mSqlDB = null;
	protected Context mContext = null;
	protected SQLiteDatabase mReadDb = null;
	protected SQLiteDatabase mWriteDb = null;

	/**
	 * 初始化数据库表管理类
	 * 
	 * @param context
	 */
	public void initDBManager(Context context) {
		mContext = context;
		initDataBase();
	}

	/**
	 * 初始化数据库
	 * 
	 */
	private void initDataBase() {

		// 本地ORM数据库创建
		if (mContext != null && mSqlDB == null) {
			// Only the first call with a non-null context creates the helper; later calls keep the
			// existing helper and handles, even if a different context is passed.
			mSqlDB = new WagonSQLiteHelper(mContext);
			createDB();
		}
	}

	/**
	 * 创建所有表
	 * 
	 */
	private void createDB() {
		if (mSqlDB != null) {
			if (mReadDb == null) {
				mReadDb = mSqlDB.getReadableDatabase();
			}
			if (mWriteDb == null) {
				mWriteDb = mSqlDB.getWritableDatabase();
			}

		}
	}

	/**
	 * 关闭数据库连接
	 */
	public void close() {
		// The helper is closed first; the isOpen checks skip any handle that is already closed.
		if (mSqlDB != null) {
			mSqlDB.close();
		}
		if (mReadDb != null && mReadDb.isOpen()) {
			mReadDb.close();
		}

		if (mWriteDb != null && mWriteDb.isOpen()) {
			mWriteDb.close();
		}
		clean();
	}

	/**
	 * 清理数据库表管理器
	 */
	private void clean() {

		// Nulling mSqlDB lets a later initDBManager build a fresh helper, since initDataBase only
		// creates one while it is null.
		if (mSqlDB != null) {
			mSqlDB = null;
		}

		if (mReadDb != null) {
			mReadDb = null;
		}
		if (mWriteDb != null) {
			mWriteDb = null;
		}

		if (mContext != null) {
			mContext = null;
		}

	}

	/**
	 * 保存数据
	 * 
	 * @param item
	 */
	public abstract void save(T item);

	/**
	 * 查询所有数据
	 * 
	 * @return
	 */
	public abstract ArrayList<T> query();

	/**
	 * 查询数据
	 * 
	 * @param item
	 * @return
	 */
	public abstract T query(T item);

	/**
	 * 更新数据
	 * 
	 * @return
	 */
	public abstract int update(T item);

	/**
	 * 删除数据
	 * 
	 * @return
	 */
	public abstract int delete(T item);

	/**
	 * 删除所有数据
	 * 
	 * @return
	 */
	public abstract int deleteAll();
}
