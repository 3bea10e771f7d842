/*
 * Shared string keys and one request code used across the module. They cover the database id
 * column, the log table column names (several of which the table managers below use), two action
 * strings, and an install request code taken once from GenerateRequestCode when the class is first
 * loaded.
 */
package com.vallalia.wagon.wagoncore.constants;

import com.vallalia.wagon.wagoncore.tool.GenerateRequestCode;

/**
 * 描述：常量类 <br>
 * 
 */
public class Constants {
	// 数据库id字段
	public static final String COMMON_DB_ID = "_id";
	// 推送Action
	public static final String PUSH_ACTION = "com.vallalia.wagon.push";
	// 安装apk的Action
	public static final String INSTALL_APK_ACTION = "com.vallalia.wagon.install.apk";
	// 获取安装apk的int响应值
	public static final int INSTALL_APK_REQUSET_CODE = GenerateRequestCode
			.getRequestCode();
	// 关于日志的表字段
	public static final String LOG_TIME = "log_time";
	/**
	 * Only some of these log columns are read or written by the managers in this module; LOG_TIME
	 * is the column they all use to match rows.
	 */
	public static final String LOG_MEMORY_LOW = "log_memory_low";
	public static final String LOG_FP_VF_FAILURE = "log_fingerprint_verification_failure";
	public static final String LOG_CRASH = "log_crash";
	public static final String LOG_ERROR = "log_error";
	public static final String LOG_DURATION = "log_duration";
	public static final String LOG_ACTIVE = "log_native_active";
}
