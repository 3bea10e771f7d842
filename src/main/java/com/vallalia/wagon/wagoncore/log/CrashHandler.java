/*
 * Installs itself as the process-wide uncaught-exception handler and chains to whatever handler
 * was there before. On a crash it turns the stack trace into text, passes it to UploadLogUtil and
 * appends it to log.txt under PathTool's folder, then hands the crash on. A later call to upLoad
 * posts log.txt as type "nativefatal" and deletes it only when the upload succeeds.
 */
package com.vallalia.wagon.wagoncore.log;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vallalia.wagon.wagoncore.tool.NetTool;
import com.vallalia.wagon.wagoncore.tool.PathTool;
import com.vallalia.wagon.wagoncore.tool.UpLoadUtil;
import com.vallalia.wagon.wagoncore.tool.UploadLogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 捕获未处理的异常：保存为crash日志并写入log.txt，下次启动时上传log.txt
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String LOG_FILE = "log.txt";

    private static CrashHandler crashHandler = null;

    private Thread.UncaughtExceptionHandler defaultHandler = null;

    private CrashHandler() {
    }

    /**
     * Synchronized so two threads asking first still share one instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
        }
        return crashHandler;
    }

    /**
     * Installs this handler as the default one and keeps the previous handler for the crash to
     * go on to.
     */
    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would store this handler as its own predecessor, and
        // uncaughtException would call itself forever.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        ex.printStackTrace(new PrintWriter(stringWriter));
        String message = stringWriter.toString();
        try {
            UploadLogUtil.saveCrashMessage(message);
            // Append mode, so several crashes before the next upload collect in one file.
            FileWriter writer = new FileWriter(getLogFile(), true);
            writer.write(message);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Handing on keeps the usual crash handling after the log is saved.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private File getLogFile() {
        return new File(PathTool.getInstance().getPath(), LOG_FILE);
    }

    /**
     * 上传log.txt，成功后删除
     */
    public void upLoad() {
        final File logFile = getLogFile();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "nativefatal");
        // new Handler() binds to the calling thread's Looper, so upLoad must be called on a thread
        // that has one, such as the main thread.
        UpLoadUtil.getInstance().upLoadFile(NetTool.Domain + "/rec", logFile, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only a success deletes the file; on failure it stays and is sent again by the
                // next call.
                if (msg.what == UpLoadUtil.UPLOAD_SUCESS) {
                    logFile.delete();
                }
            }
        });
    }
}
