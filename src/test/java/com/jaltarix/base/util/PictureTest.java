/*
 * Tests the picture flows of CommonTools: a head picture is picked and then cropped to 320x320,
 * and a feedback picture is picked and then downsampled. Both flows write a JPEG into the files
 * dir and hand its path to Lua. A small provider registered under MediaStore's authority stores
 * each media URI as a cache-dir file, so the test can write images that the flows then read back.
 * Each test starts a flow, settles, takes the next launched screen and answers it, and that order
 * matters because each answer drives the next step.
 */
package com.jaltarix.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.jaltarix.LuaTestBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

public class PictureTest extends LuaTestBase {
    /** The device's media store: each entry is a file in the cache dir named by the URI's last segment. */
    public static class Media extends ContentProvider {
        /**
         * Count of inserts so far; each insert appends the next value (1, 2, ...), so inserted
         * URIs stay distinct within one provider instance.
         */
        private int next;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The pre-increment makes the first inserted URI end in 1, not 0.
            return Uri.withAppendedPath(uri, "" + ++next);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Only insert and openFile do real work; the other overrides return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void mountStorage() {
        // Each test starts with mounted storage; the last test switches it to read-only to reach
        // the error path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Writes a w x h image into the media store, as the user's gallery holds it. */
    private Uri image(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        // The last path segment is name, so the image lands in a cache file called name.
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        write(uri, w, h, format);
        return uri;
    }

    private void write(Uri uri, int w, int h, Bitmap.CompressFormat format) throws Exception {
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            // The bitmap is blank; only its width, height and format matter to the flows.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 100, out);
        }
    }

    private String size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes only the bounds, without pixels, and gives a string such as "650x350".
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o.outWidth + "x" + o.outHeight;
    }

    @Test
    public void headPictureIsPickedCroppedTo320AndItsJpegPathGoesToLua() throws Exception {
        CommonTools.getHeadPicNew(31);
        settle();
        IntentForResult pick = nextScreen();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());
        // Pick and crop must use request codes 23363347 and 23363348, and the feedback pick uses
        // 23363349; answers are matched to screens by these codes.
        assertEquals(23363347, pick.requestCode);
        Uri picked = image("pick", 900, 600, Bitmap.CompressFormat.PNG);
        answer(pick, Activity.RESULT_OK, new Intent().setData(picked));

        IntentForResult crop = nextScreen();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(23363348, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        assertEquals(320, crop.intent.getIntExtra("outputX", 0));
        assertEquals(320, crop.intent.getIntExtra("outputY", 0));
        // Plays the crop screen by writing a 320x320 JPEG to the URI the flow passed in
        // EXTRA_OUTPUT, before answering OK.
        write(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 320, 320, Bitmap.CompressFormat.JPEG);
        answer(crop, Activity.RESULT_OK, new Intent());

        String path = new File(app.getFilesDir(), "tmp_upload_head_img.jpg").getAbsolutePath();
        assertEquals(Arrays.asList(path), luaGot(31));
        assertEquals("320x320", size(path));
        // The head-picture bean is gone once the crop result has been handled.
        assertFalse(app.getBeanManager().containsBean(CommonTools.getHeadPicBean));
        // Starting a new head flow releases the earlier callback 31 exactly once.
        CommonTools.getHeadPicNew(32);
        assertEquals(1, released(31));
    }

    @Test
    public void feedbackPictureIsDownsampledToAJpegWhosePathGoesToLua() throws Exception {
        CommonTools.getFeedbackPicNew(41);
        settle();
        IntentForResult pick = nextScreen();
        assertEquals(23363349, pick.requestCode);
        answer(pick, Activity.RESULT_OK, new Intent().setData(image("fb", 1300, 700, Bitmap.CompressFormat.JPEG)));
        String path = new File(app.getFilesDir(), "tmp_upload_img.jpg").getAbsolutePath();
        assertEquals(Arrays.asList(path), luaGot(41));
        // The 1300x700 pick comes out halved, as 650x350.
        assertEquals("650x350", size(path));
    }

    @Test
    public void feedbackSamplingTakesTheLongerEdgeOver640() throws Exception {
        String path = new File(app.getFilesDir(), "tmp_upload_img.jpg").getAbsolutePath();
        // Each case is {width, height, expected width, expected height}: 500x1280 halves to
        // 250x640, 640x640 stays as it is, and 2600x100 shrinks by four to 650x25.
        int[][] cases = {{500, 1280, 250, 640}, {640, 640, 640, 640}, {2600, 100, 650, 25}};
        for (int[] c : cases) {
            // The callback numbers 550, 690 and 2650 keep each case's answers apart.
            CommonTools.getFeedbackPicNew(50 + c[0]);
            settle();
            answer(nextScreen(), Activity.RESULT_OK, new Intent().setData(image("s" + c[0], c[0], c[1], Bitmap.CompressFormat.PNG)));
            assertEquals(Arrays.asList(path), luaGot(50 + c[0]));
            assertEquals(c[2] + "x" + c[3], size(path));
        }
        // Each earlier callback has been released once by the time the later flows have run.
        for (int[] c : cases) {
            assertEquals(1, released(50 + c[0]));
        }
    }

    @Test
    public void unmountedStorageGivesErrorAndCancelsEndTheFlow() {
        CommonTools.getHeadPicNew(61);
        settle();
        // A cancelled pick ends the flow: the bean is removed and Lua gets nothing.
        answer(nextScreen(), Activity.RESULT_CANCELED, null);
        assertFalse(app.getBeanManager().containsBean(CommonTools.getHeadPicBean));
        assertEquals(Collections.emptyList(), luaGot(61));

        // With read-only storage, both flows answer "error" at once and open no screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        CommonTools.getHeadPicNew(62);
        CommonTools.getFeedbackPicNew(63);
        settle();
        assertEquals(Arrays.asList("error"), luaGot(62));
        assertEquals(Arrays.asList("error"), luaGot(63));
        assertTrue(nextScreen() == null);
    }
}
