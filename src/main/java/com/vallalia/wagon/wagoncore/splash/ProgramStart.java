/*
 * Decides at startup whether the zip bundled in the app's assets should replace the installed
 * product package, then signals the caller's Handler. The constructor runs start at once: with no
 * bundled zip it sends ON_READY; otherwise, after an app version change, it copies the zip to a
 * temp folder, reads its product.json and records the bundle and app versions in one preferences
 * file. It then compares the installed product version with the recorded bundle version and either
 * sends ON_READY or deletes the installed folder and hands a fresh copy to UnzipManager.
 */
package com.vallalia.wagon.wagoncore.splash;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.text.TextUtils;

import com.github.zafarkhaja.semver.Version;
import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.tool.FileTool;
import com.vallalia.wagon.wagoncore.tool.GenerateRequestCode;
import com.vallalia.wagon.wagoncore.tool.PathTool;
import com.vallalia.wagon.wagoncore.tool.SharedPreferencesTool;
import com.vallalia.wagon.wagoncore.tool.VersionInfo;
import com.vallalia.wagon.wagoncore.updater.UnzipManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramStart {

    public final static int ON_READY = GenerateRequestCode.getRequestCode();//拷贝文件完成后，发送给handler的消息编码

    private final String packageName = "zip";//包所在文件夹名称
    private final String entryName = ProductData.ProjectDesc;//zip内部的product.json路径和名称

    private String zipTempPath = null;//zip临时文件夹路径

    /**
     * All preference reads, writes and the clear in checkSharedPreferencesVersion use this one
     * file name, so clearing drops both stored versions together.
     */
    private final String apkZipVersion = "apkZipVersion";//sharedPreferences 名称
    private final String apkNativeVersionKey = "NativeVersion";//保存原生版本的key
    private final String apkZipVersionKey = "ZipVersion";//保存Zip版本的key

    private Handler handler = null;//业务层handler
    private Context context = null;//业务层上下文

    /**
     * All the work, including asset copying and zip reading, runs synchronously inside the
     * constructor, so ON_READY may already be queued on the handler when it returns.
     */
    public ProgramStart(Handler handler) {
        this.handler = handler;
        this.context = WagonManager.getInstance().getContext();
        start();
    }

    private void start() {
        String zipFileName = getZipFile();//获取zip文件名称
        LogTool.i("TEST", "ProgramStart start：" + zipFileName);
        if (zipFileName == null) {//如果不存在zip文件
            handler.sendEmptyMessage(ON_READY);//直接发送可用消息
        } else {//存在zip文件
            // Returns false only when a stored app version exists and is not lower than the
            // current one, so the bundled zip is reread once per app upgrade or fresh install.
            boolean isNewVersion = checkSharedPreferencesVersion();//检查是否没有保存的原生版本，或保存的原生版本小于当前版本
            if (isNewVersion) {//需要重新读取内置zip的版本
                zipTempPath = PathTool.getInstance().getPath() + File.separator + "temp";//获取临时文件夹路径
                File tempFile = new File(zipTempPath);
                if (!tempFile.exists()) {
                    tempFile.mkdirs();//创建临时文件夹
                }
                File zipFile = copyZipFile(zipFileName, zipTempPath);//复制zip文件到临时目录中
                if (zipFile == null) {//复制失败时不使用内置zip
                    handler.sendEmptyMessage(ON_READY);
                    return;
                }
                // The temporary copy is deleted inside zipFile2String after reading, so only the
                // saved versions outlive this branch.
                String json = zipFile2String(zipFile);//读取zip文件中product.json的内容
                saveZipVersion(json);//保存解析之后得到的version
            }

            //比较外部文件中的zip版本和sharedPreferences中保存的内置Zip版本
            String localZipVersion = ProductData.getInstance().getVersion();//获取外部文件中 zip的版本
            String nativeZipVersion = getAPKZipVersion();//获取本地存储的sharedPreferences中的Zip版本

            // True when the installed product version is lower than the bundled one: for installed
            // 1.0.0 and bundled 1.2.0 the bundle replaces it, while an installed 1.3.0 keeps its
            // files and ON_READY is sent.
            boolean isNewZip = compareVersion(localZipVersion, nativeZipVersion);
            if (isNewZip) {//内置Zip版本大于外部文件中的版本，就拷贝到内部目录
                //先删除外部路径下的zip包
                String zipFilePath = ProductData.getInstance().getCurrentPath();
                if (zipFilePath != null && !TextUtils.isEmpty(zipFileName)) {
                    LogTool.i("TEST", "删除ZIP包的路径：" + zipFilePath);
                    FileTool.getInstance().deleteFolder(zipFilePath);//删除文件夹下所有内容
                    // No ON_READY is sent by start on this path; the handler is passed to
                    // UnzipManager instead.
                    copyZip2Internal(zipFileName);//将Zip包拷贝到内部目录下
                }
            } else {
                handler.sendEmptyMessage(ON_READY);
            }
        }
    }

    //获取程序内置zip文件名称
    private String getZipFile() {
        AssetManager asset = context.getAssets();
        String[] files;
        try {
            files = asset.list(packageName);
            if (files != null && files.length > 0) {
                // Only the first name listed under the assets folder is used; any further files
                // there are ignored.
                return files[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 拷贝assets中的zip 文件
     *
     * @param path 拷贝文件的指定输出路径
     * @return 拷贝后的zip文件，失败时为null
     */
    private File copyZipFile(String zipFileName, String path) {
        File zipFile = null;

        AssetManager asset = context.getAssets();
        InputStream inZipInput = null;

        try {
            zipFile = new File(path, zipFileName);
            if (zipFile.exists()) {
                zipFile.delete();//如果文件存在，就先删除
            }
            // Assets are opened by the relative path zip/<name>, matching the folder listed in
            // getZipFile.
            inZipInput = asset.open(packageName + File.separator + zipFileName);
            FileTool.getInstance().writeFile(inZipInput, path, zipFileName);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from opening the asset or from writing, turns the result into null so
            // the caller can fall back.
            zipFile = null;
        }

        return zipFile;
    }


    /**
     * 拷贝zip文件到内部目录
     */
    private void copyZip2Internal(String fileName) {
        // Built before the copy so it names the same location copyZipFile writes to, under the
        // PathTool base path.
        File file = new File(PathTool.getInstance().getPath(), fileName);
        //拷贝到内部目录下
        copyZipFile(fileName, PathTool.getInstance().getPath());
        UnzipManager unzipMgr = new UnzipManager(handler);
        unzipMgr.startUnzip(file);
    }

    /**
     * 将zip文件中product.json读取成字符串，外界还要进行json解析
     */
    private String zipFile2String(File file) {
        StringBuilder stringBuilder = new StringBuilder();
        ZipFile zf = null;
        InputStream in = null;
        BufferedReader br = null;
        try {
            zf = new ZipFile(file);
            ZipEntry ze = zf.getEntry(entryName);
            // 以通用的方式来获取指定ZipEntry的输入流
            in = zf.getInputStream(ze);

            br = new BufferedReader(new InputStreamReader(in));
            String str;
            // Lines are concatenated without separators, which keeps JSON intact because line
            // breaks are only whitespace outside strings.
            while ((str = br.readLine()) != null) {
                stringBuilder.append(str);
            }
            file.delete();//读取完成后，将文件删除
            // File.delete on a directory succeeds only when it is empty, so the temp folder stays
            // if anything else is left in it.
            file.getParentFile().delete();//父目录也删除
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * 将从zip包内部解析的版本号保存到sharedPreferences中
     */
    private void saveZipVersion(String json) {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
            //zip包的版本
            String version = obj.optString("version");
            LogTool.i("TEST", "version:" + version);

            new SharedPreferencesTool(context, apkZipVersion).setValue(apkZipVersionKey, version);

            VersionInfo versionInfo = VersionInfo.getInstance();
            //APK 最新版本
            String naviteVersion = versionInfo.getVersionName();

            LogTool.i("TEST", "naviteVersion:" + naviteVersion);

            // Recording the current app version is what makes checkSharedPreferencesVersion return
            // false on later launches until the app version rises.
            new SharedPreferencesTool(context, apkZipVersion).setValue(apkNativeVersionKey, naviteVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查内部保存的原生版本号是否小于当前程序的版本号，小于就清除保存的版本信息
     *
     * @return true:不存在本地保存的版本号，或保存的版本号小于当前版本；false:已存在本地保存的版本号,且不需要更新
     */
    private boolean checkSharedPreferencesVersion() {
        //从sharedPreferences取version
        boolean isNewVersion = true;
        SharedPreferencesTool tool = new SharedPreferencesTool(context, apkZipVersion);
        String nativeNewVersion = tool.getValue(apkNativeVersionKey);//内部保存的版本
        // A missing or empty stored version means a first run or cleared preferences, so the
        // bundled zip must be reread.
        if (!TextUtils.isEmpty(nativeNewVersion)) {
            VersionInfo versionInfo = VersionInfo.getInstance();
            //APK 当前版本
            String newVersion = versionInfo.getVersionName();
            // For stored 1.0.0 and app 1.1.0 this is true, the preferences are cleared and the
            // method returns true; for equal versions it returns false.
            boolean isNew = compareVersion(nativeNewVersion, newVersion);
            if (isNew) {//如果内部保存的版本 小于 当前版本，就清除
                tool.clear();
            } else {
                isNewVersion = false;
            }
        }
        return isNewVersion;
    }

    private String getAPKZipVersion() {
        SharedPreferencesTool tool = new SharedPreferencesTool(context, apkZipVersion);
        return tool.getValue(apkZipVersionKey);//获取本地保存的ZIP版本
    }

    /**
     * 比较两个版本 version1 < version2
     */
    private boolean compareVersion(String version1, String version2) {
        // Both strings must be well-formed semantic versions for Version.valueOf; the comparison
        // is numeric per part, so 1.2.0 is less than 1.10.0.
        Version v1 = Version.valueOf(version1);
        Version v2 = Version.valueOf(version2);
        return v1.lessThan(v2);
    }
}
