/*
 * Keeps the Cocos2dx web view vertically centred in the part of the window that stays visible,
 * moving it up when the visible height shrinks sharply, as when the on-screen keyboard opens.
 * assistActivity finds the web view among the layout's children and attaches a global-layout
 * listener. On each layout pass the listener compares the visible height with the last one seen
 * and, on a change, repositions the view with setY. removeOnWebViewMoveHelper detaches that
 * listener.
 */
package org.cocos2dx.lib;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class WebViewMoveHelper {
    private static final String TAG = WebViewMoveHelper.class.getSimpleName();
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass counts as a change and positions the view.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private FrameLayout mLayout;
    /**
     * Set only from inside an onGlobalLayout call, so removing before any layout pass has run
     * leaves the listener attached.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener;
    /**
     * Captured once at attach time; later size changes of the web view are not picked up.
     */
    private int webViewHight;

    private int contentCount = 0;

    public void assistActivity(FrameLayout mLayout) {
        webViewMoveHelperOnListener(mLayout);
    }

    public void removeOnWebViewMoveHelper() {
        removeOnWebViewListener();
    }

    private void webViewMoveHelperOnListener(FrameLayout mLayout) {
        this.mLayout = mLayout;
        contentCount = mLayout.getChildCount();
        for (int i = 0; i < contentCount; i++) {
            try {
                // Matches by simple class name and stops at the first match; an exception from one
                // child is ignored and the scan goes on.
                if (mLayout.getChildAt(i).getClass().getSimpleName().equals("Cocos2dxWebView")) {
                    mChildOfContent = mLayout.getChildAt(i);
                    webViewHight = mChildOfContent.getHeight();
                    mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            possiblyResizeChildOfContent();
                            listener = this;
                        }
                    });
                    frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
                    break;
                }
            } catch (Exception ex) { }

        }
    }

    private void removeOnWebViewListener(){
        try {
            if (mChildOfContent != null && listener!=null) {
                mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
        } catch (Exception e) {
            Log.e(TAG, "removeOnWebViewListener err = "+e.getMessage());
        }
    }

    private void possiblyResizeChildOfContent() {
        try {
            int usableHeightNow = computeUsableHeight();
            if (usableHeightNow != usableHeightPrevious) {
                int sreenHight = mChildOfContent.getRootView().getHeight();
                int heightDifference = sreenHight - usableHeightNow;
                int webViewY = (sreenHight - webViewHight) / 2;
                // A drop of more than a quarter of the root height is taken as the keyboard being
                // shown. Example: with root 2000, visible 1200 and web view 600, the difference is
                // 800, which is over 500, so Y = (2000 - 800 - 600) / 2 = 300. With visible 1900
                // the difference is 100, so Y = (2000 - 600) / 2 = 700.
                if (heightDifference > (sreenHight / 4)) {
                    //用户可视区域(用户可显示的区域)
                    frameLayoutParams.height = sreenHight - heightDifference;
                    //获取为了达到webView在用户可视区域能显示在中间位置的Y
                    webViewY = (sreenHight - (sreenHight - usableHeightNow) - webViewHight) / 2;
                } else {
                    //用户可视区域(用户可显示的区域)
                    frameLayoutParams.height = sreenHight;
                    //获取为了达到webView在用户可视区域能显示在中间位置的Y
                    webViewY = (sreenHight - webViewHight) / 2;
                }
                usableHeightPrevious = usableHeightNow;//更新当前的可视区域高度
                mChildOfContent.getLayoutParams().height = webViewHight;
                mChildOfContent.requestLayout();
                Log.d(TAG, "possiblyResizeChildOfContent webViewY = "+webViewY);
                Log.d(TAG, "possiblyResizeChildOfContent frameLayoutParams.height = "+frameLayoutParams.height);
                Log.d(TAG, "possiblyResizeChildOfContent webViewHight = "+webViewHight);
                mChildOfContent.setY(webViewY);//动态修改webview的y偏移量达到居中位置
            }
        } catch (Exception ex) {
            Log.e(TAG, "possiblyResizeChildOfContent err = "+ex.getMessage());
        }
    }

    private int computeUsableHeight() {
        try {
            Rect r = new Rect();
            //获取用户的可视区域范围
            mChildOfContent.getRootView().getWindowVisibleDisplayFrame(r);
            //当键盘弹出时，r.bottom为键盘顶部的坐标位置，否则为屏幕底部
            return (r.bottom - r.top);
        } catch (Exception e) {
            Log.e(TAG, "computeUsableHeight err = "+e.getMessage());
            // Falls back to a fixed 320 when the frame cannot be read, and that value is compared
            // like any measured height.
            return 320;//默认320
        }
    }
}
