/*
 * Chooses a base directory for app files, preferring the app's folder on external storage and
 * falling back to internal storage, and creates it before returning its path. The singleton keeps
 * the WagonManager context it saw when first built. destory drops the instance, so the next
 * getInstance reads the context again.
 */
package com.vallalia.wagon.wagoncore.tool;

import android.content.Context;
import android.os.Environment;

import com.vallalia.wagon.wagoncore.WagonManager;

import java.io.File;

public class PathTool
{
    private static PathTool mPathTool = null;

    private Context context = null;

    private PathTool()
    {
        context = WagonManager.getInstance().getContext();
    }

    public static PathTool getInstance()
    {
        if ( null == mPathTool )
        {
            mPathTool = new PathTool();
        }

        return mPathTool;
    }

    public String getPath()
    {
        String path = "";

        if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
        {
            path = this.getExternalPath();
        }
        else
        {
            path = this.getInternalPath();
        }

        return path;
    }

    public String getExternalPath()
    {
        // For a storage root "/sdcard" this gives "/sdcard/Android/data/" plus the package name,
        // with no trailing separator.
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator;

        path += "Android" + File.separator + "data" + File.separator;

        path += context.getPackageName();

        this.makeDirs( path );

        return path;
    }

    public String getInternalPath()
    {
        String path = context.getFilesDir().getAbsolutePath();

        this.makeDirs( path );

        return path;
    }

    private void makeDirs( String path )
    {
        File file = new File( path );

        // Also creates missing parent folders; a directory that already exists is left as it is.
        file.mkdirs();
    }

    public void destory()
    {
        mPathTool = null;
    }
}
