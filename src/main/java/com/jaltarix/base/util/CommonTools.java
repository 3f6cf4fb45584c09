/*
 * Static helpers that the Lua side of a Cocos2d-x app reaches through Cocos2dxLuaJavaBridge. They
 * cover image picking, the clipboard, device and app details, sharing intents, small files and
 * screen orientation. Asynchronous answers go back as Lua function handles: a handle is stored or
 * captured, called with a string on the GL thread, then released, and a stored handle of -1 means
 * none is pending. The two picture flows register an IBean with the app's bean manager so its
 * onActivityResult sees the picker and crop results; the head-picture bean removes itself once a
 * result or cancel is handled. Many helpers take the context from Cocos2dxApp.getContext() and log
 * exceptions instead of throwing, returning "", null, false or a default number.
 */
package com.jaltarix.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jaltarix.base.framework.Cocos2dxApp;
import com.jaltarix.base.framework.IBean;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonTools {
    public static String SIG = "CommonTools";
    /**
     * Read once when the class is initialised. getClipboardContent, isNotificationEnabled and
     * setNotifyPermission fetch it again if it is null; the other users dereference it directly.
     */
    public static Cocos2dxApp cocos2dxAppContext = (Cocos2dxApp) Cocos2dxApp.getContext();
    /**
     * Lua handle waiting for the head picture path, or -1 for none. getHeadPicNew releases any
     * earlier handle before storing a new one, and the code that answers resets this field to -1
     * after releasing the handle.
     */
    protected static int getHeadPicCallback = -1;
    /**
     * Lua handle waiting for the feedback picture path, managed the same way as getHeadPicCallback
     * but by getFeedbackPicNew and getFeedbackPicBean.
     */
    protected static int getFeedbackPicCallback = -1;
    /**
     * Request codes that let the beans' onActivityResult tell three results apart: the head
     * picker, the system crop and the feedback picker. getPic chooses between the first and the
     * last by which bean it was given.
     */
    protected static int HEAD_PIC_REQUEST = 23363347;
    protected static int HEAD_PIC_CROP_REQUEST = 23363348;
    protected static int FEEDBACK_PIC_REQUEST = 23363349;
    /**
     * MediaStore entry that the system crop writes into on Q and later. It is set when the picker
     * result arrives and read again when the crop result arrives, so one head-picture flow has to
     * finish before another starts.
     */
    protected static Uri imgUri;

    /**
     * Receives the activity results of the head-picture flow. A picked image is cropped to a 320
     * by 320 square, saved as a JPEG in the app files directory, and its path is passed to
     * getHeadPicCallback. Only onActivityResult does any work; the other lifecycle hooks are
     * empty.
     */
    protected static final IBean getHeadPicBean = new IBean() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            Log.d(SIG, "getHeadPic onActivityResult, requestCode = " + requestCode);
            Context context = Cocos2dxApp.getContext();
            // Any result other than a cancel is treated as a picked image.
            if (resultCode != Activity.RESULT_CANCELED && requestCode == HEAD_PIC_REQUEST) {
                // The picked image's content Uri arrives as the result intent's data. Without one
                // nothing else happens, and the bean stays registered.
                final Uri selectedImage = intent.getData();
                if (selectedImage != null) {
                    try {
                        Log.d(SIG, "getHeadPic onActivityResult, selectedImage = " + selectedImage);
                        // On Q and later the system crop activity is used, writing into a fresh
                        // MediaStore image under Pictures/head_temp. Earlier versions crop inside
                        // the app instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                            values.put(MediaStore.Images.Media.TITLE, "Image.png");
                            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/head_temp");
                            imgUri = Cocos2dxApp.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Log.d(SIG, "getHeadPic, intentDataUri = " + selectedImage);
                            Log.d(SIG, "getHeadPic make imgUri = " + imgUri);
                            // The crop asks for a 1:1 aspect and 320 by 320 output, written to
                            // imgUri instead of being returned in the intent. The read grant lets
                            // the crop activity open the picked Uri. Its result comes back with
                            // HEAD_PIC_CROP_REQUEST to the branch below.
                            Intent cropIntent = new Intent("com.android.camera.action.CROP");
                            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            cropIntent.setDataAndType(selectedImage, "image/jpeg");
                            cropIntent.putExtra("crop", "true");
                            cropIntent.putExtra("aspectX", 1);
                            cropIntent.putExtra("aspectY", 1);
                            cropIntent.putExtra("outputX", 320);
                            cropIntent.putExtra("outputY", 320);
                            cropIntent.putExtra("scale", true);
                            cropIntent.putExtra("return-data", false);
                            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                            cropIntent.putExtra("noFaceDetection", true);
                            activity.startActivityForResult(cropIntent, HEAD_PIC_CROP_REQUEST);
                        } else {
                            // cropHeadPicInApp writes the file, answers Lua and removes this bean
                            // itself, so no crop result follows on this path.
                            cropHeadPicInApp(context, selectedImage, 320, 320);
                        }
                    } catch (Exception e) {
                        Log.e(SIG, e.getMessage(), e);
                    }
                }
            } else if (resultCode != Activity.RESULT_CANCELED && requestCode == HEAD_PIC_CROP_REQUEST) {
                Log.d(SIG, "getHeadPic crop imgUri = " + imgUri);
                // This is the same file name that cropHeadPicInApp writes, so both crop paths hand
                // Lua the same path.
                File srcF = new File(context.getFilesDir(),"/tmp_upload_head_img.jpg");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Decoded with default options, so the bitmap keeps the size the crop activity
                    // wrote. If imgUri cannot be read the result is null.
                    Bitmap bitmap = getBitmapFromUri(context, imgUri, new BitmapFactory.Options());
                    /* 若檔案存在, 則將檔案刪除 */
                    if (srcF.exists()) {
                        srcF.delete();
                    }
                    FileOutputStream fos = null;
                    try {
                        // Opening the stream creates the file even when the bitmap is null, so the
                        // exists check below then passes with an empty file.
                        fos = new FileOutputStream(srcF);
                        /* 將 bitmap 壓縮成 JPEG 編碼, 質量為 80% 存儲 */
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        }
                        fos.flush();
                        srcF.deleteOnExit();
                    } catch (Exception e) {
                        Log.e(SIG, e.getMessage(), e);
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (Exception e2) {
                            Log.e(SIG, e2.getMessage(), e2);
                        }
                    }
                }
                final String finalPicturePath = srcF.getAbsolutePath();
                if (srcF.exists() && srcF.isFile()) {
                    // The Lua call is deferred through runOnResume and then runOnGLThreadDelay
                    // with 256. The handle is released and cleared only after it has been called.
                    cocos2dxAppContext.runOnResume(new Runnable() {
                        @Override
                        public void run() {
                            cocos2dxAppContext.runOnGLThreadDelay(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getHeadPicCallback, finalPicturePath);
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(getHeadPicCallback);
                                    getHeadPicCallback = -1;
                                }
                            }, 256);
                        }
                    });
                    // The bean is removed right after scheduling, not after the Lua call. getPic
                    // adds it again for the next request.
                    cocos2dxAppContext.getBeanManager().remove(getHeadPicBean);
                } else {
                    Log.d(SIG, "HEAD_PIC_CROP_REQUEST file not found!");
                    // When the file is missing only a log line is scheduled. The Lua handle is
                    // neither called nor released here and stays in getHeadPicCallback until
                    // getHeadPicNew replaces it.
                    cocos2dxAppContext.runOnResume(new Runnable() {
                        @Override
                        public void run() {
                            cocos2dxAppContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(SIG, "Call getPicCallback  onError");
                                }
                            });
                        }
                    });
                    cocos2dxAppContext.getBeanManager().remove(getHeadPicBean);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel of either the picker or the crop ends the flow by removing the bean.
                // The Lua handle is kept, as in the missing-file case.
                if (requestCode == HEAD_PIC_CROP_REQUEST || requestCode == HEAD_PIC_REQUEST) {
                    cocos2dxAppContext.getBeanManager().remove(getHeadPicBean);
                }
            }}
        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
        }
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
        @Override
        public void onRestart(Activity activity) {
        }
        @Override
        public void onStart(Activity activity) {
        }
        @Override
        public void onStop(Activity activity) {
        }
        @Override
        public void onPause(Activity activity) {
        }
        @Override
        public void onResume(Activity activity) {
        }
        @Override
        public void onDestroy(Activity activity) {
        }
        @Override
        public void onSaveInstanceState(Activity activity, Bundle outState) {
        }
        @Override
        public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        }

    };
    /**
     * Receives the feedback picker result and works on the background handler. It reduces the
     * image by a whole-number factor based on its longer side over 640, saves it as a JPEG at
     * quality 40 and passes the path to getFeedbackPicCallback. This bean never removes itself
     * from the bean manager; getPic only adds it when it is absent.
     */
    protected static final IBean getFeedbackPicBean = new IBean() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            if (resultCode != Activity.RESULT_CANCELED && requestCode == FEEDBACK_PIC_REQUEST) {
                final Uri selectedImage = intent.getData();
                final Context context = Cocos2dxApp.getContext();
                Log.d(SIG, "get feedback pic intent Uri: " + selectedImage);
                // Decoding and writing run on the background handler, so the result callback
                // returns at once.
                cocos2dxAppContext.getBackgroundHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The first decode only reads the size. With inJustDecodeBounds set,
                        // getBitmapFromUri returns no bitmap but fills outWidth and outHeight.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        Bitmap bitmap = getBitmapFromUri(context, selectedImage, options);
                        options.inJustDecodeBounds = false;

                        int outWidth = options.outWidth;
                        int outHeight = options.outHeight;
                        Log.d(SIG, "get feedback pic outWidth=" + outWidth + ",outHeight=" + outHeight);

                        // The sample factor is the longer side divided by 640, truncated. For
                        // example, 2000 by 1500 gives 2000 / 640 = 3.125, so 3, while a 600 by 400
                        // image keeps 1. If the size could not be read, neither side is above 640
                        // and the factor stays 1.
                        int scale = 1;
                        if (outWidth >= outHeight && 640 < outWidth) {
                            scale = (int) (outWidth / (float) 640);
                        } else if (outWidth < outHeight && 640 < outHeight) {
                            scale = (int) (outHeight / (float) 640);
                        }
                        if (scale <= 0) {
                            scale = 1;
                        }
                        Log.d(SIG, "get feedback pic sample size scale: " + scale);
                        options.inSampleSize = scale;
                        // The second decode, with the sample factor, produces the bitmap that is
                        // saved. It is null if the Uri cannot be read.
                        bitmap = getBitmapFromUri(context, selectedImage, options);

                        // Any earlier upload file is deleted first so that the new JPEG replaces
                        // it.
                        File srcF = new File(context.getFilesDir(),"/tmp_upload_img.jpg");
                        if (srcF.exists()) {
                            srcF.delete();
                        }
                        String newPicturePath = srcF.getPath();
                        Log.d(SIG, "get feedback pic newPicturePath: " + newPicturePath);

                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(srcF);
                            // The file is created even if decoding failed, and its path is still
                            // sent to Lua, so Lua can receive the path of an empty file.
                            if (bitmap != null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                            }
                            fos.flush();
                            // newPicturePath starts as getPath and becomes getAbsolutePath only
                            // after a successful flush. On an exception the first value is kept
                            // and still sent.
                            newPicturePath = srcF.getAbsolutePath();
                            srcF.deleteOnExit();
                        } catch (Exception e) {
                            Log.e(SIG, e.getMessage(), e);
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (Exception e) {
                                Log.e(SIG, e.getMessage(), e);
                            }
                        }
                        final String finalPicturePath = newPicturePath;
                        // Lua is answered through runOnResume and then runOnGLThreadDelay with 48.
                        // The handle is released and reset to -1 after the call, and an exception
                        // there is only logged.
                        cocos2dxAppContext.runOnResume(new Runnable() {
                            @Override
                            public void run() {
                                cocos2dxAppContext.runOnGLThreadDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getFeedbackPicCallback, finalPicturePath);
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(getFeedbackPicCallback);
                                            getFeedbackPicCallback = -1;
                                        } catch (Exception e) {
                                            Log.e(SIG, e.getMessage(), e);
                                        }
                                    }
                                }, 48);
                            }
                        });
                    }
                });
            }
        }
        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
        }
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
        @Override
        public void onRestart(Activity activity) {
        }
        @Override
        public void onStart(Activity activity) {
        }
        @Override
        public void onStop(Activity activity) {
        }
        @Override
        public void onPause(Activity activity) {
        }
        @Override
        public void onResume(Activity activity) {
        }
        @Override
        public void onDestroy(Activity activity) {
        }
        @Override
        public void onSaveInstanceState(Activity activity, Bundle outState) {
        }
        @Override
        public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        }
    };

    /**
     * Vibrates for the given milliseconds through the system vibrator. It does nothing without a
     * context and logs when the service is missing.
     */
    public static void vibrate(int milliseconds) {
        try {
            Context mContext = Cocos2dxApp.getContext();
            if (mContext == null) {
                return;
            }
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(milliseconds);
            } else {
                Log.e(SIG, "VIBRATOR_SERVICE not availiable.");
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /**
     * Opens the store listing for packageName, or for this app when packageName is null or empty.
     * The market: scheme is tried first; if no activity handles it, the same id is opened as a web
     * store page. Other failures are only logged.
     */
    public static void gotoMarket(final String packageName) {
        try {
            Context mContext = Cocos2dxApp.getContext();
            if (mContext == null) {
                return;
            }
            String myPackageName = mContext.getPackageName();
            final String gotoPkgName = ((packageName != null) && !packageName.isEmpty()) ? packageName : myPackageName;

            try {
                String market = "market://details?id=";
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market + gotoPkgName)));
            } catch (ActivityNotFoundException anfe) {
                mContext.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + gotoPkgName))
                );
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /**
     * Returns this app's versionName, or "" when there is no context or the lookup fails.
     */
    public static String getVersion() {
        String version = "";
        try {
            Context mContext = Cocos2dxApp.getContext();
            if (mContext == null) {
                return "";
            }
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return version;
    }

    /**
     * Returns this app's versionCode, falling back to 1 when there is no context or the lookup
     * fails.
     */
    public static int getAppVersionCode() {
        int versionCode = 1;
        try {
            Context mContext = Cocos2dxApp.getContext();
            if (mContext == null) {
                return 1;
            }
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return versionCode;
    }

    /**
     * Returns "" when there is no context or getPackageName throws.
     */
    public static String getAppPackageName() {
        String packageName = "";
        try {
            Context mContext = Cocos2dxApp.getContext();
            if (mContext == null) {
                return "";
            }
            packageName = mContext.getPackageName();
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return packageName;
    }

    /**
     * Delegates to RestartTool.restartAPP with the application context and 200. A failure is only
     * logged.
     */
    public static void restartApp() {
        try {
            RestartTool.restartAPP(cocos2dxAppContext.getApplicationContext(), 200);
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /**
     * Shortens text to fit a pixel width. Paint measures it in the given font family and size; if
     * the text is too wide, the character count is cut in proportion to fixedLength over the
     * measured width and ".." is appended. Text that is null, at most 3 characters long, or
     * already fits is returned unchanged.
     */
    public static String getFixedWidthText(String attachFonts, int font_size, String orginal_text, int fixedLength) {
        if (orginal_text == null || orginal_text.length() <= 3) {
            return orginal_text;
        }
        try {
            Paint paint = new Paint();
            paint.setTextSize(font_size);
            if (!TextUtils.isEmpty(attachFonts)) {
                Typeface typeface = Typeface.create(attachFonts, Typeface.NORMAL);
                paint.setTypeface(typeface);
            } else {
                paint.setTypeface(Typeface.DEFAULT);
            }
            float textLen = paint.measureText(orginal_text);
            if (textLen <= fixedLength) {
                return orginal_text;
            }
            // For example, 10 characters measuring 200 pixels with fixedLength 100 give 10 * (100
            // / 200) = 5, so the first 5 characters plus "..". The width of ".." is not
            // subtracted, and the proportional cut assumes characters of even width.
            float roughTargetLen = orginal_text.length() * (fixedLength / textLen);
            roughTargetLen = Math.max((int) roughTargetLen, 0);
            // The cut keeps at most length - 1 characters, so at least one character is always
            // dropped once the text is too wide.
            roughTargetLen = Math.min(roughTargetLen, orginal_text.length() - 1);
            return orginal_text.substring(0, (int) roughTargetLen) + "..";
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return orginal_text;
    }

    /**
     * Starts the feedback picture flow. Any handle still pending from an earlier call is released
     * first so it is not leaked, then cb is stored and getPic is called with the feedback bean.
     */
    public static void getFeedbackPicNew(int cb) {
        if (getFeedbackPicCallback != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(getFeedbackPicCallback);
            getFeedbackPicCallback = -1;
        }
        getFeedbackPicCallback = cb;
        getPic(getFeedbackPicCallback, getFeedbackPicBean, true);
    }

    /**
     * Starts the head picture flow the same way getFeedbackPicNew starts the feedback flow, using
     * getHeadPicCallback and getHeadPicBean.
     */
    public static void getHeadPicNew(int cb) {
        Log.d(SIG, "Util getHeadPic");
        if (getHeadPicCallback != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(getHeadPicCallback);
            getHeadPicCallback = -1;
        }
        getHeadPicCallback = cb;
        getPic(getHeadPicCallback, getHeadPicBean,true);
    }

    /**
     * Registers bean so the next activity results reach it, then opens an image picker if external
     * storage is mounted. The picker starts after postDelayed with 48 on the main handler, using
     * HEAD_PIC_REQUEST for the head bean and FEEDBACK_PIC_REQUEST for any other bean. Without
     * mounted storage, callback gets "error" on the GL thread and is released.
     */
    public static void getPic(final int callback, final IBean bean, boolean allowCrop) {
        Log.d(SIG, "Util getPic");
        // The bean is added only if absent, so repeated requests do not register it twice.
        if (!cocos2dxAppContext.getBeanManager().containsBean(bean)) {
            cocos2dxAppContext.getBeanManager().add(bean);
        }

        // 启动系统相册
        if (isSdCardMounted()) {
            final Intent intent;
            // From TIRAMISU on, the system photo picker is used; earlier versions use GET_CONTENT
            // limited to image types.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
            }
            cocos2dxAppContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cocos2dxAppContext == null) {
                        return;
                    }
                    // The request code is chosen by object identity, so only the exact
                    // getHeadPicBean instance gets the head request code.
                    if (bean == getHeadPicBean) {
                        Log.d(SIG, "static getPic getHeadPicBean");
                        cocos2dxAppContext.startActivityForResult(intent, HEAD_PIC_REQUEST);
                    } else {
                        cocos2dxAppContext.startActivityForResult(intent, FEEDBACK_PIC_REQUEST);
                    }
                }
            }, 48);
        } else {
            Log.d(SIG, "SD Card not found.");
            cocos2dxAppContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "error");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                    } catch (Exception e) {
                        Log.e(SIG, e.getMessage(), e);
                    }
                }
            });
            Log.e(SIG, "takeFail()");
        }
    }

    /**
     * Opens uri read-only through the content resolver and decodes it with opts, closing the
     * descriptor after decoding. Returns null when no descriptor comes back or anything throws.
     * With opts.inJustDecodeBounds set it also returns null but leaves the image size in opts,
     * which the picture flows rely on for their first pass.
     */
    public static Bitmap getBitmapFromUri(Context mContext, Uri uri, BitmapFactory.Options opts) {
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    mContext.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opts);
                parcelFileDescriptor.close();
                return image;
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * In-app crop used before Q. On the background handler it decodes the picked image at a
     * reduced size, cuts the largest centred square, scales it to width by height, saves it as a
     * JPEG at quality 100 and passes the path to getHeadPicCallback. It then removes
     * getHeadPicBean.
     */
    private static void cropHeadPicInApp(final Context context, final Uri selectedImage, final int width, final int height) {

        cocos2dxAppContext.getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                Bitmap bitmap = getBitmapFromUri(context, selectedImage, options);

                // The decode target is twice the larger requested side. With 320 by 320 that is
                // 640, so a 3000 by 2000 image gets the factor (int)(3000 / 640) = 4, which leaves
                // room for the crop and rescale.
                float needLen = Math.max(width, height)*2;
                int scale = 1;
                if (options.outWidth >= options.outHeight && options.outWidth > needLen) {
                    scale = (int) (options.outWidth / needLen);
                } else if (options.outWidth < options.outHeight && options.outHeight > needLen) {
                    scale = (int) (options.outHeight / needLen);
                }
                if (scale <= 0) {
                    scale = 1;
                }

                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                bitmap = getBitmapFromUri(context, selectedImage, options);

                File srcF = new File(context.getFilesDir(),"/tmp_upload_head_img.jpg");
                if (srcF.exists()) {
                    srcF.delete();
                }
                String newPicturePath = srcF.getPath();

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(srcF);
                    if (bitmap != null) {
                        int bmpHeight = bitmap.getHeight();
                        int bmpWidth = bitmap.getWidth();
                        int minEdge = Math.min(bmpWidth, bmpHeight);

                        // Centre square: for a 750 by 500 bitmap the edge is 500, the x offset is
                        // (750 - 500) / 2 = 125 and the y offset is 0. The square is then scaled
                        // to width by height even when it is smaller, which enlarges it.
                        bitmap = Bitmap.createBitmap(bitmap, (bmpWidth - minEdge) / 2, (bmpHeight - minEdge) / 2,
                                minEdge, minEdge);
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    // As in the feedback flow, the file exists and its path reaches Lua even if
                    // decoding gave no bitmap.
                    fos.flush();
                    newPicturePath = srcF.getAbsolutePath();
                    srcF.deleteOnExit();
                } catch (Exception e) {
                    Log.e(SIG, e.getMessage(), e);
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                        Log.e(SIG, e.getMessage(), e);
                    }
                }
                final String finalPicturePath = newPicturePath;
                cocos2dxAppContext.runOnResume(new Runnable() {
                    @Override
                    public void run() {
                        cocos2dxAppContext.runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getHeadPicCallback, finalPicturePath);
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(getHeadPicCallback);
                                    getHeadPicCallback = -1;
                                } catch (Exception e) {
                                    Log.e(SIG, e.getMessage(), e);
                                }
                            }
                        }, 256);
                    }
                });
                // Removed once the Lua call is scheduled, which ends the head flow on this path.
                cocos2dxAppContext.getBeanManager().remove(getHeadPicBean);
            }
        });
    }

    /**
     * A read-only mount has a different state string, so it counts as not mounted here.
     */
    protected static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        //判断SD卡是否被挂在
        if (state.equals(Environment.MEDIA_MOUNTED)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * This method and the three after it identify a content Uri's provider by comparing its
     * authority with a fixed name. A Uri without an authority gives false, because equals is
     * called on the literal.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * This returns before the clipboard is set. The copy runs on a new thread that prepares its
     * own Looper first; the looper is quit before it loops, so it runs what is pending and the
     * thread ends.
     */
    public static void copyText(final String content) {
        try {
            // Each call starts its own thread, so two quick copies may finish in either order.
            Thread copyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Looper.prepare();
                        Context mContext = Cocos2dxApp.getContext();
                        Log.d(SIG, "copy, content=" + content);
                        // A null context or clipboard service throws here and is only logged, so
                        // the copy is silently dropped.
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("text", content);
                        cm.setPrimaryClip(mClipData);
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    } catch (Exception e) {
                        Log.e(SIG, e.getMessage(), e);
                    }
                }
            });
            copyThread.start();
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /**
     * Reads the first clip item's text on the UI thread, passes it to callback on the GL thread,
     * then releases the handle. The return value is always "" and is not the clipboard text. A
     * missing clip or an item without text sends "" to Lua.
     */
    public static String getClipboardContent(final int callback) {
        try {
            if (cocos2dxAppContext == null) {
                cocos2dxAppContext = (Cocos2dxApp)Cocos2dxApp.getContext();
            }
            cocos2dxAppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ClipboardManager cmb = (ClipboardManager) cocos2dxAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = cmb.getPrimaryClip();
                        String text = "";
                        if (clipData != null && clipData.getItemCount() > 0) {
                            ClipData.Item item = clipData.getItemAt(0);
                            text = (item == null || item.getText() == null) ? "" : item.getText().toString();
                        }
                        Log.d(SIG, "paste, text=" + text);
                        final String back = text;
                        cocos2dxAppContext.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(SIG, "back, text = " + back);
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, back);
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(SIG, e.getMessage(), e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return "";
    }

    /**
     * Replaces the primary clip with an empty plain-text clip on the calling thread. A null
     * context throws into the catch and is logged.
     */
    public static void clearClipboardContent() {
        try {
            Context mContext = Cocos2dxApp.getContext();
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            Log.d(SIG, "clearClipboardContent cm =" + cm);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("", ""));
            }
        } catch (Exception e) {
            Log.e(SIG, "clearClipboardContent" + e.getMessage(), e);
        }
    }

    /**
     * Return codes of getNetworkState: 0 when an active network is connected, and 1 otherwise,
     * including when the check throws.
     */
    private static final int NETWORK_AVAILABLE = 0;
    private static final int NETWORK_DISABLED = 1;

    /**
     * A connected active network is enough; whether any host can actually be reached is not
     * tested.
     */
    public static int getNetworkState(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo ni = connMgr.getActiveNetworkInfo();
                if (ni != null && ni.isConnected()) {
                    return NETWORK_AVAILABLE;
                }
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return NETWORK_DISABLED;
    }

    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * Returns the Wi-Fi MAC address and caches it in macAddress. While the cache is empty or holds
     * one of the two placeholder constants, it tries WifiManager, then reading the wlan0 address
     * file through a process, then the wlan0 NetworkInterface, stopping at the first usable value.
     * Placeholders left at the end become null and then "". Since "" also counts as missing, a
     * failed lookup runs again on the next call.
     */
    public static String getMacAddress() {
        try {
            if (TextUtils.isEmpty(macAddress) || ZERO_MAC_ADDRESS.equals(macAddress) ||
                    DEFAULT_MAC_ADDRESS.equals(macAddress)) {
                Context mContext = Cocos2dxApp.getContext();
                if (mContext == null) {
                    return "";
                }
                if ((TextUtils.isEmpty(macAddress) || ZERO_MAC_ADDRESS.equals(macAddress) ||
                        DEFAULT_MAC_ADDRESS.equals(macAddress))) {
                    macAddress = getMacAddressFromWifiManager(mContext);
                }

                if (TextUtils.isEmpty(macAddress) || ZERO_MAC_ADDRESS.equals(macAddress) ||
                        DEFAULT_MAC_ADDRESS.equals(macAddress)) {
                    macAddress = getMacAddressFromShell();
                    Log.d(SIG, "getMacAddressFromShell:" + macAddress);
                }
                if (TextUtils.isEmpty(macAddress) || ZERO_MAC_ADDRESS.equals(macAddress) ||
                        DEFAULT_MAC_ADDRESS.equals(macAddress)) {
                    macAddress = getMacAddressFromNetworkInterface("wlan0");
                    Log.d(SIG, "getMacAddressFromNetworkInterface:" + macAddress);
                }
                if (ZERO_MAC_ADDRESS.equals(macAddress) || DEFAULT_MAC_ADDRESS.equals(macAddress)) {
                    macAddress = null;
                }
            }
            if (macAddress == null) {
                macAddress = "";
            }
            return macAddress;
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return "";
    }

    /**
     * Reads WifiInfo from the application context's WifiManager. It returns null for an empty or
     * placeholder address, a missing service or info, or an exception.
     */
    @SuppressLint("MissingPermission")
    private static String getMacAddressFromWifiManager(Context mContext) {
        try {
            WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    String mac = info.getMacAddress();
                    if (!TextUtils.isEmpty(mac) && !ZERO_MAC_ADDRESS.equals(mac) &&
                            !DEFAULT_MAC_ADDRESS.equals(mac)) {
                        return mac;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Cached result of getMacAddress; null or "" mean no address has been found yet.
     */
    private static String macAddress = null;
    /**
     * Placeholder addresses that every lookup here treats the same as no address.
     */
    private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    private static final String ZERO_MAC_ADDRESS = "00:00:00:00:00:00";

    /**
     * Runs cat on the wlan0 address file without a shell and returns the first non-blank line,
     * trimmed. It returns null if no such line is read or the command fails. The process is
     * destroyed afterwards.
     */
    private static String getMacAddressFromShell() {
        String str = "";
        String macSerial = null;
        Process pp = null;
        InputStreamReader ir = null;
        LineNumberReader input = null;
        try {
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            // readLine returns null at the end of the output, which ends the loop.
            for (; null != str;) {
                str = input.readLine();
                if (str != null && !TextUtils.isEmpty(str.trim())) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e2) {
            }
            try {
                if (ir != null) {
                    ir.close();
                }
            } catch (Exception e3) {
            }
            try {
                if (pp != null) {
                    pp.destroy();
                }
            } catch (Exception e4) {
            }
        }
        return macSerial;
    }

    /**
     * Runs ifconfig and returns its whole standard output as one string, read character by
     * character as UTF-8. It returns null if the process cannot start, and anything already read
     * is lost if an error occurs while reading.
     */
    public static String getDeviceNetworkInfo() {
        String macSerial = null;
        Process pp = null;
        InputStreamReader ir = null;
        try {
            pp = Runtime.getRuntime().exec("ifconfig");
            ir = new InputStreamReader(pp.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder buffer = new StringBuilder();
            for (int ch; (ch = ir.read()) != -1; ) {
                buffer.append((char) ch);
            }
            macSerial = buffer.toString();
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        } finally {
            try {
                if (ir != null) {
                    ir.close();
                }
            } catch (Exception e3) {
            }
            try {
                if (pp != null) {
                    pp.destroy();
                }
            } catch (Exception e4) {
            }
        }
        return macSerial;
    }

    /**
     * Finds the interface whose name equals interfaceName, ignoring case, or takes the first
     * listed one when interfaceName is null. It formats that interface's hardware address as
     * upper-case hex pairs joined by colons. It returns null when no interface matches, when the
     * matched one has no hardware address, or on an exception.
     */
    private static String getMacAddressFromNetworkInterface(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (interfaceName != null) {
                    if (!nif.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return null;
                }

                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    // Each byte becomes two hex digits and a colon, with negative bytes shown
                    // unsigned. For example, bytes 0x0A and 0xFF give "0A:FF:" before the trailing
                    // colon is removed; an empty array gives "".
                    stringBuilder.append(String.format("%02X:", mac[i]));
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                return stringBuilder.toString();
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Advertising ID filled in by initAdID's thread. It is null until that thread finishes, and ""
     * if the lookup failed.
     */
    private static String _googleID;
    /**
     * Returns _googleID when initAdID has stored a non-empty one. Otherwise it fetches the ID now,
     * blocking the calling thread, and returns it without storing it, or "" on failure. Without
     * Google Play services available it returns "" at once.
     */
    public static String getGoogleAdvertisingID() {
        Log.d(SIG, "getGoogleAdvertisingID !!!");
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Cocos2dxApp.getContext()) == ConnectionResult.SUCCESS ) {
            String adId = "";
            if ((_googleID == null) || _googleID.isEmpty()) {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxApp.getContext());
                    if (adInfo != null) {
                        adId = adInfo.getId();
                        Log.d(SIG, "adjust google advertising ID = " + adId);
                        return adId;
                    }
                } catch (Exception e) {
                    Log.e(SIG, e.getMessage(), e);
                }
                return adId;
            } else {
                return _googleID;
            }
        }
        else {
            Log.e(SIG, "[getGoogleAdvertisingID] Google Play Service not available in your device!!");
            return "";
        }
    }

    /**
     * Fetches the advertising ID on a new thread because the lookup blocks, then stores it in
     * _googleID, or "" when the lookup fails. Calls to getGoogleAdvertisingID made before the
     * thread ends fetch the ID themselves.
     */
    public static void initAdID() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Cocos2dxApp.getContext()) == ConnectionResult.SUCCESS ) {
            new Thread() {
                @Override
                public void run() {
                    String adId = "";
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxApp.getContext());
                        if (adInfo != null) {
                            adId = adInfo.getId();
                        }
                    } catch (Exception e) {
                        Log.e(SIG, e.getMessage(), e);
                    }
                    _googleID = adId;
                }
            }.start();
        } else {
            Log.e(SIG, "[initAdID] Google Play Service not available in your device!!");
        }
    }

    /**
     * Handle waiting for getGuid's answer; -1 means none.
     */
    protected static int getGuidCallback = -1;

    /**
     * Answers cb with a GUID. A value from GuidUtil.getFromSP is sent at once on the calling
     * thread; when that is null, getPermissionsGuid is run on the UI thread with the handle. Any
     * earlier pending handle is released first.
     */
    private static void getGuid(int cb) {
        Log.e(SIG, "getGuid");
        if (getGuidCallback != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(getGuidCallback);
            getGuidCallback = -1;
        }
        getGuidCallback = cb;
        try {
            Context mContext = Cocos2dxApp.getContext();
            String strGuid = GuidUtil.getFromSP(mContext);
            Log.e(SIG, "getFromSP guid = " + strGuid);
            if (strGuid != null) {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getGuidCallback, strGuid);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(getGuidCallback);
                getGuidCallback = -1;
            } else {
                cocos2dxAppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       // getPermissionsGuid releases the handle once it has answered.
                       getPermissionsGuid(getGuidCallback);
                       // The Runnable reads getGuidCallback when it runs on the UI thread, not
                       // when it is posted, and clears it only after passing it on.
                       getGuidCallback = -1;
                    }});
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /**
     * Looks up a GUID with GuidUtil.getFromFile and copies it with GuidUtil.setToSP, or creates
     * one with GuidUtil.createGUID when none is found. It then sends the GUID to cb on the GL
     * thread and releases cb. When no non-empty GUID results, cb is neither called nor released.
     */
    public static void getPermissionsGuid(final int cb) {
        Log.d(SIG, "getPermissionsGuid");
        try {
            Context mContext = Cocos2dxApp.getContext();
            String strGuid = GuidUtil.getFromFile(mContext);
            Log.e(SIG, "getFromFile guid = " + strGuid);
            if (strGuid != null) {
                GuidUtil.setToSP(mContext, strGuid);
            } else {
                strGuid = GuidUtil.createGUID(mContext);
                Log.e(SIG, "createGUID guid = " + strGuid);
            }
            if (strGuid != null && !strGuid.isEmpty()) {
                final String tempGuid = strGuid;
                cocos2dxAppContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cb, tempGuid);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(cb);
                        } catch (Exception e) {
                            Log.e(SIG, e.getMessage(), e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /**
     * Digit alphabet for base 62: 0-9, then A-Z, then a-z, so index 10 is A and index 36 is a.
     */
    private static final char[] charSet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    /**
     * Converts an int to base 62. Remainders are pushed onto a stack and popped most significant
     * first: 62 gives remainders 0 then 1, so "10", and 125 gives 1 then 2, so "21". Zero returns
     * "" rather than "0". A negative input makes a negative index, whose exception is caught, so
     * it also gives "".
     */
    public static String decimalTo62(int in) {
        try {
            int size = charSet.length;
            Stack<Character> stack = new Stack<>();
            StringBuilder sb = new StringBuilder(0);
            int num = in;
            if (num != 0) {
                do {
                    // num - (num / size) * size is the remainder num % size.
                    stack.add(charSet[num - (num / size) * size]);
                    num /= size;
                } while (num != 0);
                while (!stack.isEmpty()) {
                    sb.append(stack.pop());
                }
                return sb.toString();

            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return "";
    }

    /**
     * Builds a JSON object with model, android_release and SDK_INT from Build. Returns null if
     * building the JSON fails.
     */
    public static String getAndroidVersion() {
        String model = Build.MODEL;
        String rv = Build.VERSION.RELEASE;
        int sdk = Build.VERSION.SDK_INT;
        JSONObject versionObj = new JSONObject();
        try {
            versionObj.put("model", model);
            versionObj.put("android_release", rv);
            versionObj.put("SDK_INT", sdk);
            return versionObj.toString();
        } catch (JSONException e) {
            Log.e(SIG, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * True if an installed application has the package name fixed in this method. It walks the
     * installed-application list and returns at the first match; any error gives false.
     */
    private static boolean checkLineInstalled() {
        try {
            Context mContext = Cocos2dxApp.getContext();
            final PackageManager pm = mContext.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);

            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("jp.naver.line.android")) return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Opens an SMS composer with no recipient and smsBody in the sms_body extra. Failures, such as
     * no app handling the intent, are logged.
     */
    public static void sendSMS(String smsBody) {
        try {
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
            intent.putExtra("sms_body", smsBody);
            cocos2dxAppContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /**
     * If checkLineInstalled finds the messaging app, this opens it through its URI scheme with
     * smsBody URL-encoded as UTF-8 in the path. Otherwise it opens that app's store listing
     * through the market: scheme.
     */
    public static void sendMsgToLine(String smsBody) {
        try {
            if (checkLineInstalled()) {
                try {
                    String strLine = URLEncoder.encode(smsBody, "utf-8");
                    Intent intentLine = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + strLine));
                    cocos2dxAppContext.startActivity(intentLine);
                } catch (UnsupportedEncodingException e) {
                    Log.e(SIG, e.getMessage(), e);
                }
            } else {
                cocos2dxAppContext.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=jp.naver.line.android")
                        )
                );
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /**
     * Treats smsBody as a whole URI and opens it. When no app handles it, this opens the messaging
     * app's store page through gotoMarket and shows a short toast on the UI thread. Only
     * ActivityNotFoundException is caught.
     */
    public static void sendMsgToLineContact(String smsBody) {
        Uri lineUrl;
        lineUrl = Uri.parse(smsBody);
        Intent lineIntent = new Intent(Intent.ACTION_VIEW, lineUrl);
        try {
            cocos2dxAppContext.startActivity(lineIntent);
        } catch (ActivityNotFoundException e) {
            gotoMarket("jp.naver.line.android");
            cocos2dxAppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Cocos2dxApp.getContext(), "Please Install Line", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Reads ANDROID_ID through the content resolver and returns "" if that throws. A null from the
     * settings lookup is returned as null.
     */
    public static String getAndroidId() {
        String android_id = "";
        try {
            Context mContext = Cocos2dxApp.getContext();
            android_id = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(SIG, "adjust android id = " + android_id);
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return android_id;
    }

    //按LINE ID開啟聊天窗口
    public static void openChatWindowWithLineId(String lineID){
        try {
            // When the app is installed, the chat URI puts ~ before lineID; otherwise the store
            // listing opens. Errors are logged.
            if (checkLineInstalled()) {
                cocos2dxAppContext.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("line://ti/p/~" + lineID)
                        )
                );
            } else {
                cocos2dxAppContext.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=jp.naver.line.android")
                        )
                );
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    public static void setBrowserQueryString(String qs) {
        browserQueryString = qs;
    }

    public static void resetBrowserQueryString() {
        browserQueryString = "";
    }

    /**
     * Null until set. setBrowserQueryString may store null and resetBrowserQueryString stores "",
     * but getBrowserQueryString turns null into "", so Lua never receives null.
     */
    private static String browserQueryString = null;

    public static String getBrowserQueryString() {
        if (browserQueryString != null) {
            Log.d(SIG, "return lua queryString = " + browserQueryString);
            return browserQueryString;
        }
        return "";
    }

    /**
     * Runs command with Runtime.exec, which splits it on whitespace and starts no shell, so pipes,
     * redirects and quotes are not interpreted. Standard output is read line by line; each line is
     * trimmed and blank lines are dropped. Then the exit code is waited for and only logged.
     * Standard error is not read, and a failure returns the lines read so far.
     */
    public static ArrayList<String> executeLinuxCommand(String command) {
        ArrayList<String> rltStr = new ArrayList<>();
        String str = "";
        InputStreamReader ir = null;
        Process pp = null;
        LineNumberReader input = null;
        DataOutputStream dro  = null;
        try {
            int processResult;
            pp = Runtime.getRuntime().exec(command);
            // Nothing is written to the process; its input stream is only flushed here and closed
            // in finally.
            dro = new DataOutputStream(pp.getOutputStream());
            ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            dro.flush();
            for (; null != str;) {
                str = input.readLine();
                if (!TextUtils.isEmpty(str)) {
                    str = str.trim();// 去空格
                    if (!TextUtils.isEmpty(str)) {
                        rltStr.add(str);
                    }
                }
            }
            // waitFor runs only after standard output reaches its end, so the process has finished
            // writing by then.
            processResult = pp.waitFor();
            Log.d(SIG, "processResult = " + processResult);
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        } finally {
            try {
                if (dro != null) {
                    dro.close();
                }
            } catch (Exception e) {
                Log.e(SIG, e.getMessage(), e);
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                Log.e(SIG, e.getMessage(), e);
            }
            try {
                if (ir != null) {
                    ir.close();
                }
            } catch (Exception e) {
                Log.e(SIG, e.getMessage(), e);
            }
            try {
                if (pp != null) {
                    pp.destroy();
                }
            } catch (Exception e) {
                Log.e(SIG, e.getMessage(), e);
            }
        }
        return rltStr;
    }

    //Get application fresh install/update time
    public static String getInstallTime() {
        // Returns firstInstallTime and lastUpdateTime, in milliseconds since the epoch, as a JSON
        // string. Returns "" if the package lookup or the JSON building fails.
        Context mContext = Cocos2dxApp.getContext();
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(getAppPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            try {
                JSONObject objTime = new JSONObject();
                objTime.put("firstInstallTime", firstInstallTime);
                objTime.put("lastUpdateTime", lastUpdateTime);
                return objTime.toString();
            } catch (JSONException e) {
                Log.e(SIG, e.getMessage(), e);
                Log.d(SIG, "first install time : " + firstInstallTime + " last update time :" + lastUpdateTime);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return "";
    }

    /**
     * This runs "stat" on the APK and takes the first line that mentions Modify or modify. It
     * strips the label and the zone offset and converts the rest with convertNanoByTimeStr. If
     * that gives nothing, it uses File.lastModified in milliseconds, so the two possible results
     * have different units.
     */
    public static String getPackageCodeLastModifyInNano() {
        try {
            String apkPath = getPackageCodePath();

            File tempFile = new File(apkPath);
            if (!tempFile.exists()) {
                return "";
            }

            String tempTime;

            // stat goes through executeLinuxCommand, so only its trimmed, non-blank output lines
            // are searched.
            ArrayList<String> result = executeLinuxCommand("stat " + apkPath);
            String str = "";
            for (int index = 0; index < result.size(); index++) {
                String line = result.get(index);
                // lastIndexOf is used only as a contains test; the first line with either spelling
                // wins.
                int modify = line.lastIndexOf("Modify");
                if (modify == -1) {
                    modify = line.lastIndexOf("modify");
                }
                if (modify != -1) {
                    str = line;
                    break;
                }
            }
            // The label is removed in both spellings, so a line such as "Modify: <date>
            // <time>.<fraction> +0800" ends up as "<date> <time>.<fraction>".
            str = str.replace("Modify:", "");
            str = str.replace("modify:", "");
            // The regex removes a final space, a sign and digits, which is the zone offset that
            // stat prints.
            str = str.replaceAll(" [+-]\\d*$", "");
            str = str.trim();
            tempTime = convertNanoByTimeStr(str);
            if (tempTime.isEmpty() || tempTime == null) {
                tempTime = getPackageCodeSimpleLastModifyTime();
            }

            return tempTime;
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return "";
    }

    /**
     * Splits timeStr at the dot into a yyyy-MM-dd HH:mm:ss part and a fraction, and parses the
     * first part in the device's default time zone. It returns the whole epoch seconds followed
     * directly by the fraction digits, so seconds S and fraction F give the digits of S then F. It
     * returns "" unless there is exactly one dot and the date parses.
     */
    public static String convertNanoByTimeStr(String timeStr) {
        try {
            String resNanoStr = "";
            String[] strSplit = timeStr.split("\\.");
            if (strSplit.length == 2){

                String resTime = strSplit[0];
                String nanoStr = strSplit[1];
                resTime = resTime.trim();
                String strTime = "";
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = formatter.parse(resTime);
                    //Milliseconds
                    long timestamp = date.getTime();
                    strTime = String.valueOf(timestamp/1000);
                } catch (Exception e) {
                    Log.e(SIG, e.getMessage(), e);
                }

                // A seconds value under 10 digits is rejected, so a non-empty result always starts
                // with a seconds part of at least 10 digits.
                if (!strTime.isEmpty() && strTime.length() >= 10) {
                    resNanoStr = strTime + nanoStr;
                }
            }
            return resNanoStr;
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return "";
    }

    /**
     * Returns the APK file's lastModified, in milliseconds, as text, or "" if the file is missing
     * or an error occurs.
     */
    public static String getPackageCodeSimpleLastModifyTime() {
        try {
            String apkPath = getPackageCodePath();

            File tempFile = new File(apkPath);
            if (tempFile.exists()) {
                return String.valueOf(tempFile.lastModified());
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return "";
    }

    /**
     * APK path of this app, taken from the Cocos2dxApp context.
     */
    public static String getPackageCodePath() {
        return cocos2dxAppContext.getPackageCodePath();
    }

    /**
     * Appends strDeviceID to a fixed text file at the root of external storage with no separator,
     * so repeated saves run together on one line. IO errors are logged.
     */
    public static void saveKeyToSDCard(String strDeviceID) {
        try {
            Log.d(SIG, "saveKeyToSDCard key =" + strDeviceID);
            String filePath = Environment.getExternalStorageDirectory().toString() + "/" + "joyoursNineke.txt";
            FileWriter fw = new FileWriter(filePath, true);
            fw.write(strDeviceID);
            fw.close();
        } catch (IOException e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /**
     * Returns the first line of the file that saveKeyToSDCard writes, or "" when the file is
     * missing or unreadable. For an empty file readLine gives null, and that null is returned.
     */
    public static String getKeyFromSDCard() {
        String filePath = Environment.getExternalStorageDirectory().toString() + "/" + "joyoursNineke.txt";
        File file = new File(filePath);

        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String tempString = reader.readLine();//讀取整行資料
                Log.d(SIG, "tempString =" + tempString);
                reader.close();
                return tempString;
            } catch (IOException e) {
                Log.e(SIG, e.getMessage(), e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }

        }
        return "";
    }

    /**
     * Returns pageID if the package named here is installed and pageUrl otherwise. The caller
     * parses the result directly as a URI.
     */
    public static String getFacebookPageURL(Context context, String pageUrl, String pageID) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.facebook.katana", 0);
            return pageID; //newer versions of fb app
        } catch (PackageManager.NameNotFoundException e) {
            return pageUrl; //normal web url
        }

    }

    /**
     * Opens the URI chosen by getFacebookPageURL with a view intent. A null or empty pageID
     * becomes "" first, and errors are logged.
     */
    public static void openFacebookPages(String pageUrl, String pageID) {
        try {
            if (pageID==null||pageID.isEmpty()){
                pageID="";
            }
            Context context = Cocos2dxApp.getContext();
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            String facebookUrl = getFacebookPageURL(context, pageUrl, pageID);
            Log.d(SIG, "facebookUrl =" + facebookUrl);
            facebookIntent.setData(Uri.parse(facebookUrl));
            context.startActivity(facebookIntent);
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /**
     * phoneNumber is parsed as the whole URI, so the caller supplies the scheme, such as smsto:.
     * bodyText goes into sms_body only when it is non-null.
     */
    public static void openSMS(String phoneNumber, String bodyText) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse(phoneNumber));
            if (bodyText != null) {
                sendIntent.putExtra("sms_body", bodyText);
            }
            Context context = Cocos2dxApp.getContext();
            context.startActivity(sendIntent);
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
    }

    /**
     * Counts five separate checks: build properties, Bluetooth, light sensor, baseband and CPU
     * info. The device is judged an emulator only when at least two of them are true, so a phone
     * that merely lacks a light sensor scores 1 and is not flagged.
     */
    public static boolean isEmulator() {
        int value = 0;
        boolean isEmulator = false;
        if (checkDeviceInfo()) {
            value++;
        }
        if (notHasBlueTooth()) {
            value++;
        }
        if (checkLightSensorManager()) {
            value++;
        }
        if (notHasBaseband()) {
            value++;
        }
        if (checkIsNotRealPhone()) {
            value++;
        }
        if (value > 1) {
            isEmulator = true;
        }

        Log.d(SIG, "isEmulator result = " + isEmulator + " number = " + value);
        return isEmulator;
    }

    /**
     * True when the lower-cased CPU info is empty or contains one of the fixed markers listed. An
     * unreadable /proc/cpuinfo gives "", so it also counts.
     */
    public static boolean checkIsNotRealPhone() {
        String cpuInfo = readCpuInfo();
        Log.d(SIG, "checkIsNotRealPhone cpuInfo = " + cpuInfo);
        if ((cpuInfo.contains("placeholder"))
                || (cpuInfo.contains("0000000000000001"))
                || (cpuInfo.contains("0000000000000000"))
                || TextUtils.isEmpty(cpuInfo)
        ) {
            return true;
        }
        return false;
    }

    /**
     * 获得CPU信息
     */
    public static String readCpuInfo() {
        String result = "";
        Process process = null;
        try {
            // cat is started through ProcessBuilder with explicit arguments. The output lines are
            // joined with no separator and lower-cased, which makes the marker checks
            // case-insensitive; an IOException leaves "".
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(),
                    StandardCharsets.UTF_8));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (IOException ex) {
        } finally {
            // Destroying the process also closes its streams, the reader's among them.
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Matches Build fields against emulator names in three stages: the long list, then a generic
     * brand together with a generic device, then the product name. The first stage that matches
     * returns true, and an exception gives false.
     */
    private static boolean checkDeviceInfo() {
        boolean result = false;
        try {
            if ((Build.FINGERPRINT.startsWith("generic"))
                    || (Build.MODEL.contains("google_sdk"))
                    || (Build.MODEL.toLowerCase().contains("droid4x"))
                    || (Build.MODEL.contains("Emulator"))
                    || (Build.MODEL.contains("Android SDK built for x86"))
                    || (Build.MANUFACTURER.contains("Genymotion"))
                    || (Build.HARDWARE.equals("goldfish"))
                    || (Build.HARDWARE.equals("vbox86"))
                    || (Build.PRODUCT.equals("sdk"))
                    || (Build.PRODUCT.equals("google_sdk"))
                    || (Build.PRODUCT.equals("sdk_x86"))
                    || (Build.PRODUCT.equals("vbox86p"))
                    || (Build.BOARD.toLowerCase().contains("nox"))
                    || (Build.BOOTLOADER.toLowerCase().contains("nox"))
                    || (Build.HARDWARE.toLowerCase().contains("nox"))
                    || (Build.PRODUCT.toLowerCase().contains("nox"))
                    || (Build.SERIAL.toLowerCase().contains("nox"))) {
                result = true;
            }
            Log.d(SIG, "isEmulator checkDeviceInfo result = " + result);
            if (result) {
                return true;
            }
            result |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
            if (result) {
                return true;
            }
            result |= "google_sdk".equals(Build.PRODUCT);
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * True when the system has no default light sensor. A missing context or sensor service
     * throws, is logged and gives false.
     */
    public static Boolean checkLightSensorManager() {
        Boolean result = false;
        try {
            Context mContext = Cocos2dxApp.getContext();
            SensorManager  sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            Log.d(SIG, "isEmulator lightSensor = " + lightSensor);
            if (lightSensor == null) {
                //表示光線感應器感應為null，是模擬器
                result = true;
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * True when there is no Bluetooth adapter or the adapter's name is empty. Any exception gives
     * false.
     */
    public static boolean notHasBlueTooth() {
        try {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            if (ba == null) {
                return true;
            } else {
                String name = ba.getName();
                Log.d(SIG, "notHasBlueTooth name: " + name);
                return TextUtils.isEmpty(name);
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * True when the radio version is null, empty, or contains the fixed string checked below; any
     * exception gives false.
     */
    public static boolean notHasBaseband() {
        try {
            String baseBandVersion = Build.getRadioVersion();//基带版本
            Log.d(SIG, "notHasBaseband baseBandVersion: " + baseBandVersion);

            // 如果没有基带, 认为此设备为模拟器.
            if (TextUtils.isEmpty(baseBandVersion) || baseBandVersion.contains("1.0.0.0")) {
                return true;
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Writes strContent at the start of filePath + fileName, creating the directory and the file
     * first. The two strings are joined directly, so filePath needs a trailing separator.
     * RandomAccessFile in rw mode does not truncate, so shorter content written over a longer file
     * leaves the old tail after it. The bytes use the platform default charset.
     */
    public static void writeTxtToFile(String strContent, String filePath, String fileName) {
        makeFilePath(filePath, fileName);

        String strFilePath = filePath + fileName;
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            raf.seek(0);
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    //生成文件
    private static File makeFilePath(String filePath, String fileName) {
        // Creates the directory with makeRootDirectory and then the empty file if it is absent.
        // Returns the File object even if creation failed.
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            Log.e(SIG, e.getMessage(), e);
        }
        return file;
    }

    //生成文件夹
    private static void makeRootDirectory(String filePath) {
        // mkdir creates only the last directory level, so a missing parent makes it return false
        // without any log.
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /**
     * Sends smsBody as plain text through ACTION_SEND, limited to packageName. When that app is
     * missing, a short toast naming apps is shown on the UI thread. The context is cast to
     * Cocos2dxApp to reach runOnUiThread.
     */
    public static void sendMsgWithSocialApps(String smsBody, String packageName, final String apps) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, smsBody);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        Context mContext = Cocos2dxApp.getContext();
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ((Cocos2dxApp)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Cocos2dxApp.getContext(), "Please Install " + apps, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shared by the Lua-facing isNotificationEnabled() and by setNotifyPermission; true when the
     * app may post notifications.
     */
    public static boolean isNotificationEnabled(Context context) {
        // 使用NotificationManagerCompat判斷通知是否開啟
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * Lua-facing variant that returns 0 when notifications are enabled and 1 when they are not.
     */
    public static int isNotificationEnabled() {
        if (cocos2dxAppContext == null) {
            cocos2dxAppContext = (Cocos2dxApp)Cocos2dxApp.getContext();
        }
        return isNotificationEnabled(cocos2dxAppContext) ? 0 : 1;
    }

    /**
     * On the UI thread, opens this app's notification settings screen only when notifications are
     * disabled. From O on, the package goes in EXTRA_APP_PACKAGE; before O the same action is sent
     * with app_package and app_uid extras.
     */
    public static void setNotifyPermission() {
        if (cocos2dxAppContext == null) {
            cocos2dxAppContext = (Cocos2dxApp)Cocos2dxApp.getContext();
        }
        cocos2dxAppContext.runOnUiThread(new Runnable() {
            public void run() {
                Cocos2dxApp that = cocos2dxAppContext;
                boolean isEnabled = isNotificationEnabled(that);
                Log.v(SIG, "isNotificationEnabled=" + (isEnabled ? "true" : "false"));
                if (isEnabled) {return;}
//                使用Settings隱式Intent,跳轉到設置通知界面
                Intent intent = new Intent();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, that.getPackageName());
                    that.startActivity(intent);
                } else {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", that.getPackageName());
                    intent.putExtra("app_uid", that.getApplicationInfo().uid);
                    that.startActivity(intent);
                }
            }
        });
    }

    /**
     * Uses the external cache directory when external storage is mounted or not removable, and the
     * internal cache directory otherwise, then returns its path.
     */
    public static String getCachePath() {
        Context mContext = Cocos2dxApp.getContext();
        final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable() ? mContext.getExternalCacheDir().getPath() :
                mContext.getCacheDir().getPath();
        return cachePath;
    }

    /**
     * changeOrientationToPortrait saves the requested orientation here, unless it is already
     * portrait, and changeOrientationToLandscape applies it again. Before any save it is landscape.
     */
    static int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    /**
     * On the GL thread, tells Cocos2dxRenderer that portrait mode is off and requests the
     * orientation saved by changeOrientationToPortrait. The work is queued to the GL thread from
     * inside another GL-thread task.
     */
    public static void changeOrientationToLandscape() {
        cocos2dxAppContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                cocos2dxAppContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxRenderer.setPorTrait(false);
                        cocos2dxAppContext.setRequestedOrientation(orientation);
                    }
                });
            }
        });
    }
    /**
     * Forces portrait once the activity has resumed, doing the switch itself on the GL thread.
     */
    public static void changeOrientationToPortrait() {
        cocos2dxAppContext.runOnResume(new Runnable() {
            @Override
            public void run() {
                cocos2dxAppContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The current orientation is saved before portrait is forced, so landscape
                        // can restore it. A portrait one is not saved, so landscape never gets it.
                        int requested = cocos2dxAppContext.getRequestedOrientation();
                        if (requested != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            orientation = requested;
                        }
                        Cocos2dxRenderer.setPorTrait(true);
                        cocos2dxAppContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });
            }
        });
    }
}
