/*
 * Turns a picked or captured picture into a scaled and rotated JPEG in the temp picture folder. It
 * also reads EXIF rotation, inserts images into the gallery and encodes them as Base64. Both
 * decodeToFile variants decode the full bitmap and then share saveToFile; the content-URI variant
 * never rotates, while the path variant takes a degree such as one from getExifOrientation.
 */
package com.vallalia.wagon.wagoncore.tool;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理：缩放到限定大小并保存为JPEG，读取EXIF方向，保存到相册，转为BASE64
 */
public class ImageUtil {

    public static String decodeToFile(ContentResolver resolver, Uri uri, int maxWidth, int maxHeight) throws IOException {
        // The stream is closed in finally even when decoding or saving fails.
        InputStream in = resolver.openInputStream(uri);
        try {
            // Pictures read through a content URI are saved with no rotation.
            return saveToFile(BitmapFactory.decodeStream(in), maxWidth, maxHeight, 0);
        } finally {
            in.close();
        }
    }

    public static String decodeToFile(String path, int maxWidth, int maxHeight, int degree) throws IOException {
        return saveToFile(BitmapFactory.decodeFile(path), maxWidth, maxHeight, degree);
    }

    /**
     * Scales the picture down to fit maxWidth x maxHeight, turns it by degree and writes it as a
     * JPEG into SavePathManager's folder.
     */
    private static String saveToFile(Bitmap bitmap, int maxWidth, int maxHeight, int degree) throws IOException {
        // BitmapFactory returns null for data it cannot decode, which is reported as an
        // IOException instead.
        if (bitmap == null) {
            throw new IOException("picture can't be decoded");
        }
        // Example: 4000x3000 into 1000x1000 gives min(0.25, 0.333) = 0.25, so 1000x750; a picture
        // already smaller keeps scale 1 and is never enlarged.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Rotation is applied after scaling in the same matrix, and createBitmap applies both in
        // one pass with filtering on.
        matrix.postRotate(degree);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Each file is named by the current time in milliseconds inside the picture folder.
        File file = new File(SavePathManager.getTempPath(), System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Written as JPEG at quality 90, whatever the source format was.
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * EXIF方向换算为角度：0、90、180或270
     */
    public static int getExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Other orientation values, such as flips, and unreadable files give 0.
        return 0;
    }

    public static void saveToAlburm(Activity activity, String path) {
        try {
            // Copies the file into the media store, titled with its file name; any failure is only
            // printed.
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, new File(path).getName(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * encodingType "1" 为PNG，其他为JPEG
     */
    public static String bitmapToBase64(String path, String encodingType, int quality) {
        // The whole file is decoded at full size; PNG output ignores quality, and NO_WRAP keeps
        // the Base64 on one line.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress("1".equals(encodingType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
