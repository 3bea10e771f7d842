/*
 * Drives the photo.takePicture plugin through camera, gallery and crop flows, playing the part of
 * each app it starts. take sends a request, then loops until the answer arrives, writing a PNG of
 * the next given width to whatever output the started intent names and returning a result, or
 * cancelling. The test checks each form of src (scaled file path, base64, file URI, crop output),
 * plus the failure and cancel answers, and a gallery result with no data.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;


import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePictureTest {

    /**
     * Set by the test before any take.
     */
    private Page page;
    /**
     * The last intent take answered, so the test can compare a crop's output with its input.
     */
    private Intent lastStarted;

    /**
     * The device's media store, as far as the platform asks it to scan a file the camera is to
     * write: the file stays the camera's output.
     */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the method and returns the path as a file URI under EXTRA_STREAM.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        /**
         * These return null or 0, so queries, inserts, deletes and updates do nothing.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a PNG half as tall as it is wide at the URI's path; 4000 gives 4000 by 2000.
     */
    private static void picture(Uri uri, int width) throws Exception {
        FileOutputStream out = new FileOutputStream(uri.getPath());
        Bitmap.createBitmap(width, width / 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Asks the page's plugin for a picture; the apps it starts answer in turn with a picture of
     * the next width (the last one repeating), with none (0), or are cancelled (-1).
     */
    private JSONObject take(String data, int... widths) throws Exception {
        page.send("{\"handlerName\":\"photo.takePicture\",\"callbackId\":\"cb\",\"data\":" + data + "}");
        JSONObject reply;
        int n = 0;
        while ((reply = page.poll("responseId", "cb")) == null) {
            ShadowActivity.IntentForResult started = shadowOf(page.screen).getNextStartedActivityForResult();
            // Only activities started with a request code of zero or more are answered.
            if (started != null && started.requestCode >= 0) {
                // Widths are used in order, the last repeating; with {80, -1} the camera gets an
                // 80-wide picture and the crop that follows is cancelled.
                int width = widths[Math.min(n++, widths.length - 1)];
                lastStarted = started.intent;
                boolean gallery = Intent.ACTION_GET_CONTENT.equals(started.intent.getAction());
                // A gallery pick writes to a fresh temp file and returns it as data; camera and
                // crop say where to write through an output extra.
                Uri output = gallery ? Uri.fromFile(File.createTempFile("picked", ".png"))
                        : (Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                output = output != null ? output : (Uri) started.intent.getParcelableExtra("output");
                // Width 0 writes nothing but still answers RESULT_OK.
                if (width > 0) {
                    picture(output, width);
                }
                Intent result = new Intent().setData(gallery ? output : null);
                shadowOf(page.screen).receiveResult(started.intent, width < 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            }
            // Gives background work real time; poll runs the looper on the next pass.
            Thread.sleep(20);
        }
        return reply.getJSONObject("responseData");
    }

    @Test
    public void cameraGalleryAndCropAnswerPathBase64OrUri() throws Exception {
        // Registered before the screen opens so the plugin's media-store calls reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        page = new Page(TestApp.openRoot());
        String src = take("{\"sourceType\":\"1\",\"destinationType\":\"1\",\"allowEdit\":false}", 4000)
                .getJSONObject("data").getString("src");
        Bitmap scaled = BitmapFactory.decodeFile(src);
        // A 4000-wide camera picture returned as a path is scaled to the display width.
        assertEquals(page.screen.getResources().getDisplayMetrics().widthPixels, scaled.getWidth());

        String base64 = take("{\"sourceType\":\"1\",\"destinationType\":\"0\",\"encodingType\":\"1\",\"allowEdit\":false}", 100)
                .getJSONObject("data").getString("src");
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        // Encoding type 1 returns base64 PNG data, here kept at 100 wide.
        assertEquals(100, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        String uri = take("{\"sourceType\":\"0\",\"destinationType\":\"2\",\"allowEdit\":false}", 60)
                .getJSONObject("data").getString("src");
        // Source type 0 is the gallery; destination type 2 returns a file URI.
        assertTrue(uri.startsWith("file:"));
        uri = take("{\"sourceType\":\"0\",\"destinationType\":\"2\",\"allowEdit\":true}", 60)
                .getJSONObject("data").getString("src");
        Uri output = lastStarted.getParcelableExtra("output");
        // With editing on, the answer is the crop's output file, not the picked image.
        assertEquals(output.toString(), uri);
        assertFalse(output.equals(lastStarted.getData())); // the picked image stays as it was

        String cropped = take("{\"sourceType\":\"1\",\"destinationType\":\"1\",\"allowEdit\":true,\"quality\":80}", 50)
                .getJSONObject("data").getString("src");
        // Camera then crop: the answer is the 50-wide crop.
        assertEquals(50, BitmapFactory.decodeFile(cropped).getWidth());

        JSONObject failed = take("{\"sourceType\":\"1\",\"destinationType\":\"1\",\"allowEdit\":false}", 0);
        // A camera result with no file answers errcode "1".
        assertEquals("1", failed.getString("errcode"));
        // Cancelling the crop after an 80-wide picture answers this errmsg.
        assertEquals("用户取消", take("{\"sourceType\":\"1\",\"allowEdit\":true}", 80, -1).getString("errmsg"));

        page.send("{\"handlerName\":\"photo.takePicture\",\"callbackId\":\"none\",\"data\":{\"sourceType\":\"0\"}}");
        page.pump();
        Intent gallery = shadowOf(page.screen).getNextStartedActivityForResult().intent;
        // A gallery result with no data; the test passes if delivering it raises no exception.
        shadowOf(page.screen).receiveResult(gallery, Activity.RESULT_OK, new Intent()); // nothing picked
    }
}
