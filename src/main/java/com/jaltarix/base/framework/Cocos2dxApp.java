/*
 * Hosts the Cocos2d-x GL view and relays activity events to a per-instance BeanManager that holds
 * the Facebook bean, the Line bean and the shared manager; ChannelImpl is handed that same
 * manager. onCreate copies the launching intent's extras into static strings, initializes the
 * native helpers and analytics, and starts a background HandlerThread. Work queued through
 * runOnResume waits in resumeCallbacks until onResume drains it onto that background thread.
 * onResume also registers the network and battery receivers and takes a screen wake lock, and
 * onPause unregisters and releases them.
 */
package com.jaltarix.base.framework;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.util.Log;

import com.jaltarix.ChannelImpl;
import com.jaltarix.base.util.BatteryStatusReceiver;
import com.jaltarix.base.util.NetWorkStatusReceiver;
import com.jaltarix.social.facebook.FacebookBean;
import com.jaltarix.social.line.LineBean;
import com.jaltarix.tongji.ShushuAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;
import org.json.JSONObject;

/**
 * Activity that hosts the Cocos2d-x view and forwards each lifecycle event to its own
 * beanManager. It also owns a background HandlerThread and a main-thread Handler, and queues
 * runnables until the activity resumes.
 */
public class Cocos2dxApp extends Cocos2dxActivity {
    public static final String SIG = "Cocos2dxApp";

    /**
     * Casts the static Cocos2dxActivity context to this class, so it throws ClassCastException
     * when the current activity is some other Cocos2dxActivity subclass.
     */
    public static Context getContext() {
        return (Cocos2dxApp) Cocos2dxActivity.getContext();
    }

    /**
     * Set true in onResume and false only in onStop and onDestroy, not in onPause, so runOnResume
     * still runs work directly while paused but not yet stopped.
     */
    protected boolean isResume = false;
    protected PowerManager powerManager;
    /**
     * A new lock is created and acquired on every onResume, and onPause releases whichever lock is
     * current.
     */
    protected PowerManager.WakeLock wakeLock;
    protected Handler backgroundHandler;
    protected HandlerThread backgroundThread;
    protected Handler mainHandler;
    /**
     * Guarded by synchronizing on the list itself: runOnResume appends while isResume is false,
     * and onResume removes entries in FIFO order.
     */
    protected final List<Runnable> resumeCallbacks = new ArrayList<>();
    /**
     * Each instance keeps the manager of its own onCreate, so an older instance's lifecycle calls
     * reach only its own beans.
     */
    protected BeanManager beanManager;

    protected NetWorkStatusReceiver netWorkStatusReceiver;
    protected BatteryStatusReceiver batteryStatusReceiver;

    // 各種平台
    protected FacebookBean facebookBean;
    protected LineBean lineBean;

    //多渠道sdk
    protected ChannelImpl channelImpl = null;

    /**
     * Static, so getMessageCode reports the last created instance's value; it becomes null when
     * that intent has no "messageCode" extra.
     */
    protected static String messageCode;

    /**
     * The process's default handler from before any instance was created. Each instance's handler
     * wraps this one, not the handler of an earlier instance.
     */
    protected static final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    public static String getMessageCode() {
        return messageCode;
    }

    /**
     * Written only when the launching intent has extras, so otherwise it keeps the value from an
     * earlier instance, or null.
     */
    protected static String fcmJsonStr;

    public static String getFcmJsonStr() {
        return fcmJsonStr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(SIG, "onCreate");
        super.onCreate(savedInstanceState);

        try {
            Intent intent = this.getIntent();
            messageCode = intent.getStringExtra("messageCode");

            JSONObject jsonObject = new JSONObject();
            if(intent.getExtras() != null)
            {
                for (String key : intent.getExtras().keySet()) {
                    // getString returns null for an extra that isn't a String, and JSONObject.put
                    // with a null value removes the key, so only string extras reach the JSON;
                    // e.g. extras {messageCode:"a", count:3 as int} give {"messageCode":"a"}.
                    String value = intent.getExtras().getString(key);
                    Log.d(SIG, "Intent getExtras Key: " + key + " Value: " + value);
                    jsonObject.put(key, value);
                }
                fcmJsonStr = jsonObject.toString();
            }
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
        // Each setup step has its own try block, so a failure is logged and the rest of onCreate
        // still runs.
        try {
            PSNative.init(this);
            PSNetwork.init(this);
            ShushuAnalytics.init(this, ShushuAnalytics.TA_APP_ID);
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
        try {
            // run is overridden to install a process-wide default uncaught-exception handler
            // before the looper starts. The new handler logs, then delegates to the default
            // handler from before any instance, if there was one, so recreations replace it
            // rather than chain another.
            backgroundThread = new HandlerThread(getClass().getName() + ".backgroundThread") {
                @Override
                public void run() {
                    try {
                        final Thread.UncaughtExceptionHandler handler = defaultUncaughtExceptionHandler;
                        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                            @Override
                            public void uncaughtException(Thread t, Throwable ex) {
                                try {
                                    Log.e(SIG, ("Thread(" + t.getId() + ")[" + t.getName() + "] uncaught exception:" + ex.getMessage()), ex);
                                    if (null != handler) {
                                        handler.uncaughtException(t, ex);
                                    }
                                } catch (Exception exception) {
                                    Log.e(SIG, exception.getMessage(), exception);
                                }
                            }
                        });
                        super.run();
                    } catch (Exception exception) {
                        Log.e(SIG, exception.getMessage(), exception);
                    }
                }
            };
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
        try {
            // The thread must be started before getLooper below, which waits until the thread has
            // prepared its looper and returns null for a thread that was never started.
            backgroundThread.start();
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
        try {
            backgroundHandler = new Handler(backgroundThread.getLooper());
            // A probe post that logs the background thread's id once its looper runs.
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(SIG, "backgroundHandler " + Thread.currentThread().getId());
                }
            });
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
        try {
            mainHandler = new Handler(this.getMainLooper());
            Log.d(SIG, "mainHandler " + Thread.currentThread().getId());
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
        // ChannelImpl gets the manager before any bean is added, and all beans are added before
        // beanManager.onCreate passes savedInstanceState on.
        beanManager = new BeanManager();
        channelImpl = new ChannelImpl();
        channelImpl.setBeanManager(beanManager);
        channelImpl.onCreate();
        {
            facebookBean = new FacebookBean();
            beanManager.add(facebookBean);
        }
        {
            lineBean = new LineBean();
            beanManager.add(lineBean);

        }
        {
            // The shared manager, where ApkInstallTool registers, gets every callback too.
            beanManager.add(BeanManager.getInstance());
        }
        beanManager.onCreate(this, savedInstanceState);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 with depth and stencil buffers
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onPause() {
        Log.d(SIG, "onPause");
        try {
            // Unregisters the receivers that onResume registered on the same context; an
            // exception, such as one for a receiver that isn't registered, is logged and the pause
            // continues.
            getContext().unregisterReceiver(netWorkStatusReceiver);
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
        try {
            getContext().unregisterReceiver(batteryStatusReceiver);
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
        super.onPause();
        try {
            // Releases the lock taken in onResume; because of ON_AFTER_RELEASE, the screen stays
            // on a little longer after the release.
            if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
        beanManager.onPause(this);
    }

    @Override
    protected void onResume() {
        Log.d(SIG, "onResume");
        // Set before the queue is drained, so a runOnResume call from now on runs directly instead
        // of queuing behind the drain.
        isResume = true;
        super.onResume();
        // Each callback is removed under the lock but posted outside it, so another thread can
        // still call runOnResume meanwhile. Callbacks go to the background thread 48 ms later in
        // queue order, or run inline on the main thread when no background handler exists.
        for (; ; ) {
            Runnable resumeCallback = null;
            synchronized (resumeCallbacks) {
                if (resumeCallbacks.isEmpty()) {
                    break;
                } else {
                    resumeCallback = resumeCallbacks.remove(0);
                }
            }
            if (null != resumeCallback) {
                if (null != backgroundHandler) {
                    backgroundHandler.postDelayed(resumeCallback, 48);
                } else {
                    resumeCallback.run();
                }
            }
        }
        try {
            if (netWorkStatusReceiver == null) {
                netWorkStatusReceiver = new NetWorkStatusReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(netWorkStatusReceiver, intentFilter);
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
        try {
            if (batteryStatusReceiver == null) {
                batteryStatusReceiver = new BatteryStatusReceiver();
            }
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
            // battery status right after it registers.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            getContext().registerReceiver(batteryStatusReceiver, intentFilter);
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
        try {
            this.powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness, and acquire without
            // a timeout holds the lock until onPause releases it.
            this.wakeLock = this.powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    SIG
            );
            this.wakeLock.acquire();
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
        beanManager.onResume(this);
    }

    @Override
    protected void onStop() {
        Log.d(SIG, "onStop");
        // Clearing the flag here, and not in onPause, is what sends later runOnResume calls into
        // the queue.
        isResume = false;
        super.onStop();
        try {
            beanManager.onStop(this);
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(SIG, "onDestroy");
        isResume = false;
        super.onDestroy();
        try {
            if (null != backgroundThread) {
                // quit drops messages still pending, including resume callbacks posted with their
                // 48 ms delay that haven't run yet.
                backgroundThread.quit();
                backgroundThread = null;
            }
            // Runs in the same try as the thread shutdown, so an exception from quit also skips
            // the beans' onDestroy.
            beanManager.onDestroy(this);
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
    }

    public Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public FacebookBean getFacebookBean() {
        // Null only before onCreate has created the bean; the log is the only sign, and null is
        // still returned.
        if (facebookBean == null) {
            Log.d(SIG, "FacebookBean not initialize.");
        }
        return facebookBean;
    }

    public LineBean getLineBean() {
        if (lineBean == null) {
            Log.d(SIG, "LineBean not initialize.");
        }
        return lineBean;
    }

    public void initIabBean(String cppString) {
        channelImpl.initIabBean(cppString);
    }

    public void initEasy2PayBean(String appId, String appKey) {

    }


    /**
     * Runs on the calling thread when resumed; otherwise onResume later posts the runnable to the
     * background thread, so which thread runs it depends on when the call is made.
     */
    public void runOnResume(Runnable runnable) {
        if (isResume) {
            runnable.run();
        } else {
            synchronized (resumeCallbacks) {
                // Checked again under the lock: an onResume that has drained the queue since the
                // check above would never run what is added now.
                if (!isResume) {
                    resumeCallbacks.add(runnable);
                    return;
                }
            }
            runnable.run();
        }
    }

    /**
     * Posts to the current static context's main handler and not to this instance's, and only then
     * hops to the GL thread; e.g. with delayMillis 500 the callback is queued on the GL thread no
     * sooner than 500 ms later. Nothing happens when there is no context.
     */
    public void runOnGLThreadDelay(Runnable callback, long delayMillis) {
        try {
            final Cocos2dxApp context = (Cocos2dxApp) Cocos2dxApp.getContext();
            if (null != context) {
                context.getMainHandler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            context.runOnGLThread(callback);
                        } catch (Exception exception) {
                            Log.e(SIG, exception.getMessage(), exception);
                        }
                    }
                }, delayMillis);
            }
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            beanManager.onRestoreInstanceState(this, savedInstanceState);
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            beanManager.onStart(this);
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        try {
            beanManager.onRestart(this);
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            beanManager.onSaveInstanceState(this, outState);
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // super runs first inside the same try, so if it throws, the beans never see the
            // result.
            super.onActivityResult(requestCode, resultCode, data);

            beanManager.onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // The activity isn't passed, matching IBean's signature for this callback.
            beanManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception exception) {
            Log.e(SIG, exception.getMessage(), exception);
        }
    }

    public BeanManager getBeanManager() {
        return beanManager;
    }

    public ChannelImpl getChannelImpl() {
        return channelImpl;
    }
}
