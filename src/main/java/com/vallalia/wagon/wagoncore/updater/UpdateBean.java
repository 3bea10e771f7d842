/*
 * Holds the parsed response of the update check: a success flag, plus a Data block with the native
 * app and package (qApp) version, download URI, MD5 and message, an upToDate flag, and Tail
 * entries listing alternative package versions chosen by index.
 */
package com.vallalia.wagon.wagoncore.updater;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求返回的实体类
 * 
 */
public class UpdateBean {
	public boolean ret;
	public Data data = new Data();

	public static class Data {
		public String nativeVersion = "";
		public String nativeUri = "";
		public String nativeFileMd5 = "";
		public String nativeMessage = "";
		public String nativeForcedUpgrade;
		public boolean upToDate;
		public String qAppVersion = "";
		public String qAppUri = "";
		public String qAppMd5 = "";
		public String qAppMessage = "";
		public List<Tail> tails = new ArrayList<Tail>();
	}

	public static class Tail {
		public String qAppVersion = "";
		public String qAppUri = "";
		public String qAppMd5 = "";
		public String qAppMessage = "";
	}

}
