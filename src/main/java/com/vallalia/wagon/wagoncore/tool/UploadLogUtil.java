/*
 * Stores app events (activation, error, crash, low-memory, FPVF failure, duration) as timestamped
 * rows in per-type database tables, and later sends some of them to the log endpoint as GET
 * requests. Each save method opens its manager, writes one item with the current time in seconds,
 * and closes the manager again. On Wi-Fi only, upLoadLogMessage reads each uploaded type's rows,
 * packs as many as fit into one URL, and deletes exactly the rows that went out once the server
 * answers with success. The static positions map carries the sent count from URL building to the
 * asynchronous success callback.
 */
package com.vallalia.wagon.wagoncore.tool;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.database.AbstractDBManager;
import com.vallalia.wagon.wagoncore.database.ActivationDBManager;
import com.vallalia.wagon.wagoncore.database.CrashDBManager;
import com.vallalia.wagon.wagoncore.database.DurationDBManager;
import com.vallalia.wagon.wagoncore.database.ErrorDBManager;
import com.vallalia.wagon.wagoncore.database.FPVFFailureDBManager;
import com.vallalia.wagon.wagoncore.database.MemoryLowDBManager;
import com.vallalia.wagon.wagoncore.database.item.ActivationItem;
import com.vallalia.wagon.wagoncore.database.item.BaseItem;
import com.vallalia.wagon.wagoncore.database.item.CrashItem;
import com.vallalia.wagon.wagoncore.database.item.DurationItem;
import com.vallalia.wagon.wagoncore.database.item.ErrorItem;
import com.vallalia.wagon.wagoncore.database.item.FPVFFailureItem;
import com.vallalia.wagon.wagoncore.database.item.MemoryLowItem;
import com.vallalia.wagon.wagoncore.log.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class UploadLogUtil {
    private final static String TAG = UploadLogUtil.class.getSimpleName();
    private final static String TYPE_ACTIVE = "nativeactive";
    private final static String TYPE_CRASH = "nativefatal";
    private final static String TYPE_ERROR = "nativeerror";
    private final static String TYPE_MEMORY_LOW = "nativemem";
    private final static String TYPE_FPVF_FAILURE = "nativefake";
    private final static String TYPE_DURATION = "nativedur";


    /**
     * Agent and device id are read once, when the class loads, and go into every upload URL.
     */
    private static final String AGENT = MobileUtil.getAgent();
    private static final String DEVICE_ID = MobileUtil.getDeviceId();
    private static final String URL_BASE = NetTool.Domain + "/rec?agent=" + AGENT + "&did=" + DEVICE_ID;

    /**
     * Holds, per type, how many leading rows of the queried list were put into the last URL. It is
     * written while the request is built and read again in onSuccess to know how many rows to
     * delete.
     */
    private static HashMap<String, Integer> positions = new HashMap<String, Integer>();

    public static void upLoadLogMessage() {
        // Off Wi-Fi nothing is sent, and the rows stay in their tables for a later call. Crash and
        // duration rows are not among the types sent here.
        if (NetworkUtil.isWifi()) {
            upLoadMessageByType(TYPE_ACTIVE);
            upLoadMessageByType(TYPE_ERROR);
            upLoadMessageByType(TYPE_MEMORY_LOW);
            upLoadMessageByType(TYPE_FPVF_FAILURE);
        }
    }

    private static void upLoadMessageByType(String type) {
        // The table is open only long enough to read all rows. The success callback opens it again
        // to delete.
        final AbstractDBManager manager = getManagerByType(type);
        manager.initDBManager(WagonManager.getInstance().getContext());
        final ArrayList<BaseItem> list = manager.query();
        manager.close();
        if (list == null || list.size() == 0) {
            return;
        }
        final StringBuilder urlParams = new StringBuilder();
        String urlParamString = null;

        int length = list.size();
        // Starts by assuming that every row fits; the length check below lowers this count when
        // the limit is hit.
        positions.put(type, length);
        for (int i = 0; i < length; i++) {
            BaseItem item = list.get(i);
            urlParams.append("&type=" + item.getType());
            // Messages are URI-encoded so that separators inside them stay inside one parameter.
            // Type and time are appended unchanged.
            urlParams.append("&message=" + Uri.encode(item.getMessage()));
            urlParams.append("&time=" + item.getTime());

            // Once URL_BASE plus the parameters passes 3072 characters, the current item is
            // dropped by cutting at its own "&type". Example: with 10 rows where adding row 3
            // overflows, positions becomes 3 and rows 0 to 2 are sent. If row 0 alone overflows,
            // the cut leaves an empty string, so only URL_BASE is requested and no rows are
            // deleted.
            if (getUrlLength(urlParams) > 3072) {
                positions.put(type, i);
                int index = urlParams.lastIndexOf("&type");
                urlParamString = urlParams.substring(0, index);
                break;
            }
        }
        // Equality means the loop reached the end without a cut, so the whole builder is used.
        if (length == positions.get(type)) {
            urlParamString = urlParams.toString();
        }

        AsyncHttpClient client = new AsyncHttpClient();

        String url = URL_BASE + urlParamString;

        LogTool.d(TAG, "url = " + url);

        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // A failed upload is itself written to the error table with the throwable's
                // message, so a later TYPE_ERROR pass sends it.
                String message = "上传日志失败";
                saveErrorMessage(message, getErrorInfo(throwable));
                LogTool.d(TAG, message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {

                String message = "上传日志成功";
                LogTool.d(TAG, message);

                //删除数据库数据
                manager.initDBManager(WagonManager.getInstance().getContext());
                // Deletes the first positions.get(type) items of the list captured when the
                // request was built, which are the rows placed in the URL. A failing delete is
                // printed and the remaining deletes still run.
                for (int j = 0; j < positions.get(type); j++) {
                    try {
                        manager.delete(list.get(j));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                manager.close();
            }
        });
    }

    private static int getUrlLength(StringBuilder paramString) {
        // Measures the full request length, because the parameters are appended to URL_BASE.
        return paramString.length() + URL_BASE.length();
    }

    /**
     * Maps a type constant to its singleton manager; any other string yields null.
     */
    private static AbstractDBManager getManagerByType(String type) {
        AbstractDBManager manager = null;
        if (type.equals(TYPE_ACTIVE)) {
            manager = ActivationDBManager.getInstance();
        } else if (type.equals(TYPE_ERROR)) {
            manager = ErrorDBManager.getInstance();
        } else if (type.equals(TYPE_CRASH)) {
            manager = CrashDBManager.getInstance();
        } else if (type.equals(TYPE_MEMORY_LOW)) {
            manager = MemoryLowDBManager.getInstance();
        } else if (type.equals(TYPE_FPVF_FAILURE)) {
            manager = FPVFFailureDBManager.getInstance();
        } else if (type.equals(TYPE_DURATION)) {
            manager = DurationDBManager.getInstance();
        }
        return manager;
    }

    public static void saveActivationMessage(String message) {
        ActivationDBManager manager = ActivationDBManager.getInstance();
        manager.initDBManager(WagonManager.getInstance().getContext());
        ActivationItem item = new ActivationItem();
        item.setMessage(message);
        // Time is stored as whole seconds since the epoch, in string form; the same value is later
        // sent as &time=.
        item.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        manager.save(item);
        manager.close();
    }

    public static void saveErrorMessage(String errorType, String error) {
        ErrorDBManager manager = ErrorDBManager.getInstance();
        manager.initDBManager(WagonManager.getInstance().getContext());
        ErrorItem item = new ErrorItem();
        // Both parts are packed into one message as errorType=...;error=...
        item.setMessage("errorType=" + errorType + ";" + "error=" + error);
        item.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        manager.save(item);
        manager.close();
    }

    public static void saveCrashMessage(String message) {
        CrashDBManager crashDBManager = CrashDBManager.getInstance();
        crashDBManager.initDBManager(WagonManager.getInstance().getContext());
        CrashItem item = new CrashItem();
        item.setMessage(message);
        item.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        crashDBManager.save(item);
        crashDBManager.close();
    }

    public static void saveMemoryLowMessage(String message) {
        MemoryLowDBManager manager = MemoryLowDBManager.getInstance();
        manager.initDBManager(WagonManager.getInstance().getContext());
        MemoryLowItem item = new MemoryLowItem();
        item.setMessage(message);
        item.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        manager.save(item);
        manager.close();
    }

    public static void saveFPVFFailureMessage(String message) {
        FPVFFailureDBManager manager = FPVFFailureDBManager.getInstance();
        manager.initDBManager(WagonManager.getInstance().getContext());
        FPVFFailureItem item = new FPVFFailureItem();
        item.setMessage(message);
        item.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        manager.save(item);
        manager.close();
    }

    public static void saveDurationMessage(String message) {
        DurationDBManager manager = DurationDBManager.getInstance();
        manager.initDBManager(WagonManager.getInstance().getContext());
        DurationItem item = new DurationItem();
        item.setMessage(message);
        item.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        manager.save(item);
        manager.close();
    }

    public static String getErrorInfo(Throwable throwable) {
        // Returns the throwable's message, or an empty string when no throwable is given.
        String result = "";
        if (throwable != null) {
            result = throwable.getMessage();
        }
        return result;
    }
}
