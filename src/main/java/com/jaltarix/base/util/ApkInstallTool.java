/*
 * Lets script code check and request the permission to install unknown apps, and install a
 * downloaded APK. gotoInstallPermissionSettingIntent keeps a single Lua function handle, registers
 * getPermissBean with the shared BeanManager and opens the settings screen under
 * INSTALL_PERMISS_CODE. When that result comes back, the bean unregisters itself, calls the Lua
 * function on the GL thread with the result code and releases the handle. installAPK opens the
 * package installer on a file exposed through FileProvider.
 */
package com.jaltarix.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.jaltarix.base.framework.BeanManager;
import com.jaltarix.base.framework.IBean;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ApkInstallTool {
    public static String TAG = "ApkInstallTool";
    /**
     * The bean reacts only to activity results carrying this request code; results for any other
     * code are logged and ignored.
     */
    protected static int INSTALL_PERMISS_CODE = 46519540;

    /**
     * Holds one Lua function handle at a time, with -1 meaning none is held.
     */
    private static int luaGetPermissCallback = -1;
    protected static final IBean getPermissBean = new IBean() {
        @Override
        public void onCreate(final Activity activity, final Bundle savedInstanceState) {
        }

        @Override
        public void onStart(final Activity activity) {
        }

        @Override
        public void onResume(final Activity activity) {
        }

        @Override
        public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onRestart(Activity activity) {
        }

        @Override
        public void onPause(Activity activity) {
        }

        @Override
        public void onStop(Activity activity) {
        }

        @Override
        public void onSaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onDestroy(Activity activity) {
        }

        @Override
        public void onActivityResult(final Activity activity, int requestCode, final int resultCode, Intent data) {
            Log.d(TAG, "ApkInstallTool onActivityResult, requestCode = " +requestCode +", resultCode = " +resultCode);

            if(requestCode == INSTALL_PERMISS_CODE){
                // Removes itself before calling back, so it listens for one result only.
                BeanManager.getInstance().remove(getPermissBean);

                final Cocos2dxActivity context = (Cocos2dxActivity)Cocos2dxActivity.getContext();
                context.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result code goes to Lua as a decimal string, e.g. "-1" for
                        // Activity.RESULT_OK or "0" for RESULT_CANCELED.
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaGetPermissCallback,"" + resultCode);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaGetPermissCallback);
                        luaGetPermissCallback = -1;
                    }
                });
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Log.v(TAG,"onRequestPermissionsResult = " + requestCode);
        }
    };

    /**
     * Returns 1 only on API 26 or later when the permission is missing; below API 26 there is no
     * per-app permission, so it returns 0 as when allowed.
     */
    public static int canRequestPackageInstalls() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(Cocos2dxActivity.getContext().getPackageManager().canRequestPackageInstalls()) {
                return 0;
            }else{
                return 1;
            }
        }
        return 0;
    }

    // 跳转到允许安装未知来源设置页
    private static void gotoInstallPermissionSettingIntent(int luaGetPermissCallback) {
        // Releases a handle still waiting from an earlier request that never got a result, so only
        // the newest callback is kept.
        if(ApkInstallTool.luaGetPermissCallback != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(ApkInstallTool.luaGetPermissCallback);
            ApkInstallTool.luaGetPermissCallback = -1;
        }
        ApkInstallTool.luaGetPermissCallback = luaGetPermissCallback;

        // Removing before adding keeps a repeated request from registering the bean a second time
        // while it is still waiting for a result.
        BeanManager.getInstance().remove(getPermissBean);
        BeanManager.getInstance().add(getPermissBean);

        final Cocos2dxActivity context = (Cocos2dxActivity)Cocos2dxActivity.getContext();

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri packageUri = Uri.parse("package:" + Cocos2dxActivity.getContext().getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);

                // The result comes back through Cocos2dxApp.onActivityResult, then its
                // BeanManager, then the shared instance, and finally getPermissBean.
                context.startActivityForResult(intent, INSTALL_PERMISS_CODE);
            }});
    }

    // 通过FileProvider获取文件Uri
    public static Uri getUriForFile(File file) {
        // The authority is the package name, so a FileProvider declared with exactly that
        // authority is needed; otherwise FileProvider.getUriForFile throws
        // IllegalArgumentException.
        String authority = Cocos2dxActivity.getContext().getPackageName();
        return FileProvider.getUriForFile(Cocos2dxActivity.getContext(), authority, file);
    }

    // 安装apk
    public static void installAPK(final String fpath) {
        final Cocos2dxActivity context = (Cocos2dxActivity)Cocos2dxActivity.getContext();

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = Cocos2dxActivity.getContext();
                Log.e(TAG, "installApk:" + fpath);

                File apkfile = new File(fpath);
                // A missing file is only logged, and the caller gets no error.
                if (!apkfile.exists()) {
                    Log.e(TAG, "!apkfile.exists()," + fpath);
                    return;
                }

                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                Uri uri = getUriForFile( apkfile);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The grant flags let the installer open the content URI, which it could not read
                // otherwise.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //增加读写权限
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(installIntent);
            }
        });

    }
}
