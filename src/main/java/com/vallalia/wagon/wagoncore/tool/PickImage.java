/*
 * Starts camera capture or gallery picking for an image and remembers the temp file chosen for the
 * request. Each start makes a new path under the temp folder and stores it in the shared
 * singleton, so getSelectedFile returns the file of the latest request. Callers can tell results
 * apart by the request codes defined here.
 */
package com.vallalia.wagon.wagoncore.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

/**
 * 头像
 */
public class PickImage
{
    /**
     * The codes are taken from GenerateRequestCode in declaration order when the class loads.
     */
    public static final int REQUEST_CODE_CAMERA       	= GenerateRequestCode.getRequestCode();
    public static final int REQEUST_CODE_PHOTO_PICK 	= GenerateRequestCode.getRequestCode();
    public static final int REQUEST_CODE_CROP 			= GenerateRequestCode.getRequestCode();

    private static PickImage pickImage = new PickImage();

    public static PickImage getInstance()
    {
        return pickImage;
    }

    private File mSelectedFile;

    public File getSelectedFile()
    {
        return mSelectedFile;
    }

    public File getTempFile()
    {
        String path     = SavePathManager.getTempPath();
        // The name is the current time in milliseconds; only the path is built, and no file is
        // created.
        String file     = path + "/" + new Date().getTime();
        mSelectedFile   = new File( file );

        return mSelectedFile;
    }

    public void doTakePhotoFromCamera( Context ctx , boolean needCrop )
    {
        try
        {
            // The target is set before launch, so getSelectedFile names the file the camera is
            // asked to write.
            mSelectedFile = getTempFile();

            // ctx is cast to Activity to start the request, so any other context type throws
            // ClassCastException.
            Intent intent    = getTakePickIntent( mSelectedFile );

            ((Activity)ctx).startActivityForResult( intent , REQUEST_CODE_CAMERA );
        }
        catch ( ActivityNotFoundException e )
        {
            // Only a missing camera app is caught; the user sees a toast, and mSelectedFile keeps
            // the new path.
            Toast.makeText( ctx.getApplicationContext() , "没有找到照相应用" , Toast.LENGTH_LONG ).show();
        }
    }

    public void doTakePhotoFromCamera( Activity activity , boolean needCrop )
    {
        try
        {
            mSelectedFile = getTempFile();

            Intent intent    = getTakePickIntent( mSelectedFile );

            activity.startActivityForResult( intent , REQUEST_CODE_CAMERA );
        }
        catch ( ActivityNotFoundException e )
        {
            Toast.makeText( activity.getApplicationContext() , "没有找到照相应用" , Toast.LENGTH_LONG ).show();
        }
    }

    private static Intent getTakePickIntent( File file )
    {
        Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        // Asks the camera app to write the full image to this file URI.
        intent.putExtra( MediaStore.EXTRA_OUTPUT , Uri.fromFile( file ) );
        intent.putExtra( "outputFormat" , Bitmap.CompressFormat.JPEG );

        return intent;
    }

    public void doPickPhotoFromGallery( Context ctx , boolean isNeedCrop )
    {
        try
        {
            // A fresh temp file is prepared here too, because the pick intent passes it as
            // EXTRA_OUTPUT.
            mSelectedFile = getTempFile();

            // As with the camera method, ctx must be an Activity.
            Intent intent = getPhotoPickIntent( isNeedCrop );

            ((Activity)ctx).startActivityForResult( intent , REQEUST_CODE_PHOTO_PICK );
        }
        catch ( ActivityNotFoundException e )
        {
            Toast.makeText( ctx.getApplicationContext() , "没有找到图库应用" , Toast.LENGTH_LONG ).show();
        }
    }

    private Intent getPhotoPickIntent(boolean isNeedCrop )
    {
        Intent intent = new Intent( Intent.ACTION_GET_CONTENT , null );
        intent.setType( "image/*" );
        intent.putExtra( MediaStore.EXTRA_OUTPUT , Uri.fromFile( mSelectedFile ) );

        return intent;
    }

}
