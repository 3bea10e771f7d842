/*
 * Lets JS take a photo or pick one from the gallery, optionally crop it, and returns the image as
 * a file path, a Base64 string or a URI. start reads the options and launches the camera or
 * gallery through PickImage. The host must then forward activity results to onActivityResult,
 * which decodes the image to a file or launches a crop activity. The crop result comes back to the
 * same method as REQUEST_CODE_CROP, with fileUri carrying the image location across that round
 * trip. responseSuccess converts the path according to the destination type and replies on the
 * stored callback id.
 */
package com.vallalia.wagon.wagoncore.plugin.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.plugin.Js2NativePlugin;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;
import com.vallalia.wagon.wagoncore.tool.ImageUtil;
import com.vallalia.wagon.wagoncore.tool.PickImage;
import com.vallalia.wagon.wagoncore.tool.SavePathManager;
import com.vallalia.wagon.wagoncore.tool.UiUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePicture implements Js2NativePlugin {


    //the result is BASE64
    private static final String DESTINATION_DATA_URL = "0";
    //the result is a file path.
    private static final String DESTINATION_FILE_URI = "1";
    //the result is an URI
    private static final String DESTINATION_NATIVE_URI = "2";
    private String callBackId = null;
    /**
     * Used as the default only when start gets null data; with data, a missing key becomes "",
     * which responseSuccess also treats as a plain file path.
     */
    private String mDestinationType = DESTINATION_FILE_URI;

    //default type photo is taken from camera
    private static final String SOURCE_TYPE_CAMERA = "1";
    private static final String SOURCE_TYPE_GALLERY = "0";
    private String mSourceType = SOURCE_TYPE_CAMERA;

    private static final String ENCODING_TYPE_JPEG = "0";
    private static final String ENCODING_TYPE_PNG = "1";
    private String mEncodingType = ENCODING_TYPE_JPEG;

    //width and height of the output
    private int mTargetWidth = 100;
    /**
     * The target size is used only as the crop output size, not when decoding without editing.
     */
    private int mTargetHeight = 100;

    /**
     * Compression quality handed to Bitmap.compress for crop output and to the Base64 conversion.
     */
    private int mQuality;
    private boolean mAllowEdit;
    private boolean mSaveToPhotoAlbum;
    private Activity mCurrentActivity;
    private PluginManager mPluginManager;
    /**
     * Location of the chosen image, and the crop's output target; the "2" destination type replies
     * with this URI.
     */
    private Uri fileUri;

    /**
     * The activity is captured once at construction, so results and crop requests use the activity
     * that was current then.
     */
    public TakePicture() {
        mCurrentActivity = WagonManager.getInstance().getCurrentActivity();
        mPluginManager = PluginManager.getInstance();
    }

    /**
     * A sourceType other than "0" or "1" launches nothing and sends no reply.
     */
    public void start(final JSONObject data, final String id) {

        callBackId = id;
        getData(data);
        if (SOURCE_TYPE_CAMERA.equals(mSourceType)) {
            PickImage.getInstance().doTakePhotoFromCamera(mCurrentActivity, false);
        } else if (SOURCE_TYPE_GALLERY.equals(mSourceType)) {
            PickImage.getInstance().doPickPhotoFromGallery(mCurrentActivity, false);
        }
    }

    private void getData(final JSONObject data) {
        if (data == null) {
            return;
        }

        // With data, every field is overwritten. Missing keys become 0, "" or false, so an absent
        // sourceType launches nothing and an absent quality is 0; an absent encodingType stays JPEG.
        mQuality = data.optInt("quality");
        mDestinationType = data.optString("destinationType");
        mSourceType = data.optString("sourceType");
        mAllowEdit = data.optBoolean("allowEdit");
        mEncodingType = data.optString("encodingType", ENCODING_TYPE_JPEG);
        mTargetWidth = data.optInt("targetWidth");
        mTargetHeight = data.optInt("targetHeight");
        mSaveToPhotoAlbum = data.optBoolean("saveToPhotoAlbum");
    }

    /**
     * imageId is the current time in milliseconds, so two replies in the same millisecond share an
     * id.
     */
    public JSONObject createJson(final String src) {

        JSONObject data = new JSONObject();
        try {

            String imageId = String.valueOf(System.currentTimeMillis());
            data.put("imageId", imageId);
            data.put("src", src);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void onActivityResult(int reqCode, int resCode, Intent intent) {
        // 取消拍照、选图或裁剪
        if (resCode != Activity.RESULT_OK && (reqCode == PickImage.REQEUST_CODE_PHOTO_PICK
                || reqCode == PickImage.REQUEST_CODE_CAMERA || reqCode == PickImage.REQUEST_CODE_CROP)) {
            // Any non-OK result from the camera, gallery or crop requests counts as a user cancel.
            responseFailure("用户取消");
            return;
        }
        // 相册选择
        if (reqCode == PickImage.REQEUST_CODE_PHOTO_PICK) {
            // A null intent from the gallery sends no reply.
            if (intent != null) {
                fileUri = intent.getData();
                // Some gallery apps return the image location in the action instead of the data,
                // so that string is parsed as a URI.
                if (fileUri == null && intent.getAction() != null) {
                    fileUri = Uri.parse(intent.getAction());
                }
                if (fileUri != null) {
                    // When editing, the reply waits for the crop result, which goes to a temp
                    // file, not over the picked image.
                    if (mAllowEdit) {
                        Uri picked = fileUri;
                        fileUri = Uri.fromFile(PickImage.getInstance().getTempFile());
                        doCropPhoto(picked);
                    } else {
                        try {
                            // Without editing, the picked image is decoded into a file scaled to
                            // the screen size, and that path is what is returned.
                            String path = ImageUtil.decodeToFile(mCurrentActivity.getContentResolver(),
                                    fileUri, UiUtil.getScreenWidth(mCurrentActivity),
                                    UiUtil.getScreenHeight(mCurrentActivity));
                            responseSuccess(path);
                            if (mSaveToPhotoAlbum) {
                                ImageUtil.saveToAlburm(mCurrentActivity, path);
                            }
                        } catch (Exception e) {
                            responseFailure("解析图片异常");
                        }
                    }
                }
            }
        } else if (reqCode == PickImage.REQUEST_CODE_CAMERA) {
            // 相机拍摄
            PickImage pickImage = PickImage.getInstance();
            // Prefers the file PickImage recorded for the shot and falls back to its temp file.
            File file = pickImage.getSelectedFile();
            if (file == null) {
                file = pickImage.getTempFile();
            }
            // fileUri is only set here when still null, so a value already held by this instance
            // is kept for the crop output and the URI reply.
            if (fileUri == null) {
                fileUri = Uri.fromFile(file);
            }
            if (mAllowEdit) {
                doCropPhoto(Uri.fromFile(file));
            } else {
                // The EXIF orientation is passed to the decoder so the returned image is upright.
                int degree = ImageUtil.getExifOrientation(file.getAbsolutePath());
                try {
                    String path = ImageUtil.decodeToFile(file.getAbsolutePath(),
                            UiUtil.getScreenWidth(mCurrentActivity),
                            UiUtil.getScreenHeight(mCurrentActivity), degree);
                    responseSuccess(path);
                    if (mSaveToPhotoAlbum) {
                        ImageUtil.saveToAlburm(mCurrentActivity, path);
                    }
                } catch (Exception e) {
                    responseFailure("解析图片异常");
                }
            }
        } else if (reqCode == PickImage.REQUEST_CODE_CROP) {
            // Reads the cropped image back from fileUri; if no bitmap is obtained, no reply is
            // sent here.
            Bitmap bitmap = null;
            if (fileUri != null) {
                bitmap = decodeUriAsBitmap(fileUri);
            }
            if (bitmap != null) {
                try {
                    // The output file is named by the current time in milliseconds inside the temp
                    // directory.
                    File tempFile = new File(SavePathManager.getTempPath(), String.valueOf(new Date().getTime()));
                    if (!tempFile.exists()) {
                        tempFile.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(tempFile);
                    // Only "0" (JPEG) and "1" (PNG) write image data; the path is replied either
                    // way.
                    if (ENCODING_TYPE_PNG.equals(mEncodingType)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG,
                                mQuality, out);
                    } else if (ENCODING_TYPE_JPEG.equals(mEncodingType)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG,
                                mQuality, out);
                    }
                    out.close();
                    responseSuccess(tempFile.getAbsolutePath());
                    if (mSaveToPhotoAlbum) {
                        ImageUtil.saveToAlburm(mCurrentActivity, tempFile.getAbsolutePath());
                    }
                } catch (IOException e) {
                    responseFailure("crop picture exception");
                }
            }
        }
    }

    /**
     * "0" replies with the Base64 of the file, "2" with fileUri as text, and anything else
     * (including "1" and the "" from a missing key) with the path itself.
     */
    private void responseSuccess(String path) {

        String source = path;
        if (mDestinationType.equals(DESTINATION_DATA_URL)) {
            source = ImageUtil.bitmapToBase64(path, mEncodingType, mQuality);
        } else if (mDestinationType.equals(DESTINATION_NATIVE_URI)) {
            source = fileUri.toString();
        }
        // 返回图片源地址
        mPluginManager.responseSuccess(callBackId, createJson(source));
    }

    /**
     * 获取图片失败
     */
    private void responseFailure(String msg) {
        // A failure reply has code "1" and a null payload.
        mPluginManager.responseFail(callBackId, "1", msg, null);
    }

    /**
     * 裁减图片
     */
    private void doCropPhoto(Uri uri) {
        Intent intent = getCropImageIntent();
        intent.setDataAndType(uri, "image/*");
        mCurrentActivity.startActivityForResult(intent, PickImage.REQUEST_CODE_CROP);
    }

    /**
     * Requests a 1:1 crop sized to the target width and height, written to fileUri; return-data is
     * false, so the result is read from that file rather than from the intent.
     */
    private Intent getCropImageIntent() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", mTargetWidth);
        intent.putExtra("outputY", mTargetHeight);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("output", fileUri);
        intent.putExtra("return-data", false);
        return intent;
    }

    /**
     * A missing file sends a failure reply and returns null; other IOExceptions are only logged,
     * and if close() is what fails, the already decoded bitmap is still returned.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            InputStream in = mCurrentActivity.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (FileNotFoundException e) {
            responseFailure("未找到图片文件");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
