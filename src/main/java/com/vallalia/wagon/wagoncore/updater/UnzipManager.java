/*
 * Extracts a downloaded zip package into internal storage, replaces the previously extracted
 * package, and reports the outcome to a Handler. startUnzip runs unzip synchronously on the
 * calling thread. A missing file or an extraction failure each posts one code and stops. On
 * success it records the new directory in ProductData, reads its project description and cache
 * manifest, posts the directory path, then deletes the zip.
 */
package com.vallalia.wagon.wagoncore.updater;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.tool.Decompress;
import com.vallalia.wagon.wagoncore.tool.FileTool;
import com.vallalia.wagon.wagoncore.tool.GenerateRequestCode;
import com.vallalia.wagon.wagoncore.tool.Md5Tool;
import com.vallalia.wagon.wagoncore.tool.PathTool;
import com.vallalia.wagon.wagoncore.tool.QAppManifestUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 
 * zip文件解压管理类
 * 
 * 
 */

public class UnzipManager {


    /** 正在解压ZIP包，zip包不存在 **/
    public static final int ON_ZIP_NO_FOUND = GenerateRequestCode.getRequestCode();

    /** 正在解压ZIP包,解压过程中出错 **/
    public static final int ON_UNZIP_ERROR = GenerateRequestCode.getRequestCode();

    /** 正在解压ZIP包，解压完成 **/
    public static final int ON_UNZIP_SUCCESS = GenerateRequestCode.getRequestCode();

    /** 消息消息的方法 */
    private Handler mHandler = null;

    


    /**
     * 构造方法
     * 
     * @param handler
     */
    public UnzipManager(Handler handler) {
        // A null handler is replaced by a new Handler bound to the constructing thread's Looper,
        // so messages are never sent to null.
        mHandler = handler;

        if(handler == null) {

            mHandler = new Handler();
        }
    }

    public void startUnzip(File file){

        unzip(file);
    }



    /**
     * 检查MD5
     * 
     * @param file
     * @param md5
     * @return
     */
    @SuppressWarnings("unused") 
    private boolean isMd5CheckSuccess(File file, String md5) {
        Md5Tool md5Tool = new Md5Tool();
        String md5Str = md5Tool.getFileMD5String(file);

        return md5Str.equals(md5.toLowerCase());
    }


    /**
     * 解压文件
     */
    private void unzip(File file) {

        if(!file.exists()) {

            mHandler.sendEmptyMessage(ON_ZIP_NO_FOUND);

        } else {

            String interPath = PathTool.getInstance().getInternalPath();
            String name = file.getName();
            // The target folder is named after the zip with every ".zip" removed; for example
            // "2.1.0.zip" under internal path /data/in becomes /data/in/2.1.0.
            String target = interPath + File.separator + name.replace(".zip", "");
            LogTool.i("TEST", "target:" + target);
            try {
                new Decompress(file.getAbsolutePath(), target).unzip();
            } catch (Exception e1) {
                e1.printStackTrace();
                // On failure the package path in ProductData is left unchanged and the zip file is
                // kept.
                mHandler.sendEmptyMessage(ON_UNZIP_ERROR);
                return;
            }
            String zipPath = ProductData.getInstance().getCurrentPath();
            // The previously recorded package folder is deleted only when it differs from the new
            // target, so re-extracting the same version does not wipe the folder just written.
            if(!target.equals(zipPath) && !TextUtils.isEmpty(zipPath)){
                LogTool.i("TEST", "删除ZIP包的路径：" + zipPath);
                FileTool.getInstance().deleteFolder(zipPath);
            }
            ProductData.getInstance().setCurrentPath(target);
            try {
                // This must run before readAppCache, because it stores the manifest path that
                // readAppCache receives; a parse error is only logged, and success is still
                // reported.
                projectDesc(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
            QAppManifestUtil mQAppManifestUtil = QAppManifestUtil.getInstance();
            mQAppManifestUtil.readAppCache(target, ProductData.getInstance().getManifest());

            LogTool.i("TEST", "unzip success");
            Message msg = mHandler.obtainMessage();
            msg.what = ON_UNZIP_SUCCESS;
            // The receiver gets the extracted directory path as a String in obj.
            msg.obj = target;
            mHandler.sendMessage(msg);
            // The zip is deleted only after the success message is queued.
            file.delete();
        }

    }

    private void projectDesc(String dir) throws Exception {
        File filePath = new File(dir);
        // A missing or non-directory path leaves ProductData untouched.
        if(!filePath.exists() || !filePath.isDirectory()){
            return;
        }
        File f = new File(dir,ProductData.ProjectDesc);
        if(f.exists()){
            String buffer = inputStreamToString(new FileInputStream(f));
            JSONObject obj = new JSONObject(buffer);
            String name = obj.optString("name");
            ProductData.getInstance().setName(name);
            String version = obj.optString("version");
            LogTool.i("TEST", "version:" + version);
            ProductData.getInstance().setVersion(version);
            String mainPage = obj.optString("main");
            // A leading slash is stripped so the value is relative to the package folder, e.g.
            // "/index.html" becomes "index.html"; absent keys yield an empty string from
            // optString.
            if(!TextUtils.isEmpty(mainPage) && mainPage.charAt(0) == '/'){

                mainPage = mainPage.substring(1,mainPage.length());
            }
            ProductData.getInstance().setMainPage(mainPage);
            String manifest = obj.optString("manifest");
            if(!TextUtils.isEmpty(manifest) && manifest.charAt(0) == '/'){
                manifest = manifest.substring(1,manifest.length());
            }
            ProductData.getInstance().setManifest(manifest);
        }

    }


    /**
     * 将输入流按行读取为字符串，读取后关闭输入流
     * 
     * @return
     */
    private String inputStreamToString(InputStream is) {

        // Lines are rejoined with "\n"; an IOException is only logged and the text read up to that
        // point is returned, and the stream is closed in every case.
        BufferedReader in = new BufferedReader(new InputStreamReader(is));  
        StringBuilder buffer = new StringBuilder();  
        String line = "";  
        try {
            while ((line = in.readLine()) != null) {
                buffer.append(line).append("\n");  
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }  
        return buffer.toString();
    }

}
