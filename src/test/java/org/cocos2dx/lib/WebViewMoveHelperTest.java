package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltarix.LuaTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;

public class WebViewMoveHelperTest extends LuaTestBase {

    /** The helper looks for a child by this simple class name. */
    static class Cocos2dxWebView extends View {
        Cocos2dxWebView(Context context) {
            super(context);
        }
    }

    /**
     * The keyboard covers the bottom of the window: the visible frame (the display's size under
     * Robolectric) shrinks by its height, then a layout pass ends.
     */
    private void keyboard(View root, int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getHeight() - height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void keepsWebViewCentredInVisibleArea() {
        FrameLayout layout = new FrameLayout(app);
        layout.addView(new View(app));
        View webView = new Cocos2dxWebView(app);
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        app.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        settle();
        WebViewMoveHelper helper = new WebViewMoveHelper();
        helper.assistActivity(layout);
        View root = webView.getRootView();
        int screen = root.getHeight();

        keyboard(root, 0);
        assertEquals((screen - 200) / 2, webView.getY(), 0);
        keyboard(root, 200);
        assertEquals((screen - 200 - 200) / 2, webView.getY(), 0);
        assertEquals(200, webView.getLayoutParams().height);
        // A gap of a quarter of the screen or less is not taken as a keyboard.
        keyboard(root, screen / 4);
        assertEquals((screen - 200) / 2, webView.getY(), 0);

        helper.removeOnWebViewMoveHelper();
        keyboard(root, 200);
        assertEquals((screen - 200) / 2, webView.getY(), 0);
    }
}
