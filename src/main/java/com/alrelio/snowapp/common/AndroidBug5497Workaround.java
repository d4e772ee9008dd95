/*
 * Resizes the main screen's scroll view when the soft keyboard changes the window's visible
 * height. A global-layout listener on the content view's first child compares the visible frame
 * height with the last one seen. When it changes, the scroll view gets bottom padding (keyboard
 * up) or zero padding plus a recomputed webview height (keyboard down). A saved scroll offset from
 * a JSON object is then reapplied after layout. assistActivity creates instances through the
 * constructor that takes that offset object.
 */
package com.alrelio.snowapp.common;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.alrelio.snowapp.MainActivity;
import com.alrelio.snowapp.R;

/**
 * 用于 Android处理 键盘对布局的挤压问题
 */
public class AndroidBug5497Workaround {

    /**
     * The instance is not stored; it stays reachable through the listener it registers, so each
     * call adds another listener for the life of that view tree.
     */
    public static void assistActivity(MainActivity activity, JSONObject scrollOffsetItem) {
        new AndroidBug5497Workaround(activity, scrollOffsetItem);
    }

    private AndroidBug5497Workaround(Activity activity) {
        // 为窗体对应的内容设置监听, 有布局变化则处理 键盘对布局的挤压问题
        this.activity = activity;
        isRootContentView = false;
        contentFrameLayout = activity.findViewById(android.R.id.content);
        mChildOfContent = contentFrameLayout.getChildAt(0);
        // Falls back to the content FrameLayout itself when it has no child yet.
        if (mChildOfContent == null) {
            mChildOfContent = activity.findViewById(android.R.id.content);
        }
        frameLayoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    /**
     * This listener removes itself after its first callback, so the resize runs once;
     * frameLayoutParams is assigned before that callback fires on a later layout pass.
     */
    private AndroidBug5497Workaround(Activity activity, ViewGroup fatherViewGroup) {
        this.activity = activity;
        isRootContentView = true;
        mChildOfContent = fatherViewGroup;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
                mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    private AndroidBug5497Workaround(Activity activity, JSONObject scrollOffsetItem) {
        // 为窗体对应的内容设置监听, 有布局变化则处理 键盘对布局的挤压问题
        this.activity = activity;
        isRootContentView = false;
        contentFrameLayout = activity.findViewById(android.R.id.content);
        this.scrollOffsetItem = scrollOffsetItem;
        mChildOfContent = contentFrameLayout.getChildAt(0);
        if (mChildOfContent == null) {
            mChildOfContent = activity.findViewById(android.R.id.content);
        }
        frameLayoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private Activity activity;
    private View mChildOfContent;
    /**
     * Starts at 0, so the first callback with any non-zero visible height counts as a change.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;
    /**
     * Its "y" key is read once and the object is then replaced with an empty one, so a saved
     * offset is applied on one height change only.
     */
    private JSONObject scrollOffsetItem;
    private FrameLayout contentFrameLayout;
    private boolean isRootContentView = false;

    /* 可用高度变化时, 按键盘是否弹出调整滚动区域的底部留白, 并恢复记录的滚动位置 */
    private void possiblyResizeChildOfContent() {

        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            // The root view height serves as the keyboard-free baseline; below KitKat the status
            // bar height is subtracted from it.
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // 获取状态栏高度
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // 测量状态栏
                int statusBarHeight = rect.top;

                usableHeightSansKeyboard -= statusBarHeight;
            }
            final View scrollView = mChildOfContent.findViewById(R.id.activity_main_scrollview);
            final View webView = mChildOfContent.findViewById(R.id.activity_main_webview);
            ViewGroup.LayoutParams scrollViewLayoutParams = scrollView.getLayoutParams();
            ViewGroup.LayoutParams webViewLayoutParams = webView.getLayoutParams();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: root 2000 and visible 1200 give a difference of 800, above 2000/6 = 333, so
            // padding becomes 800 - 173 = 627. Visible 1950 gives 50, so padding resets and the
            // webview height becomes 1950 - 63 = 1887.
            if (Math.abs(heightDifference) > (usableHeightSansKeyboard / 6)) {
                // 键盘弹出
                heightDifference -= 173;
                scrollView.setPadding(0, 0, 0, heightDifference);
                // The scroll view is given the content child's own LayoutParams object, so the two
                // share one instance; the other branch sets that instance to MATCH_PARENT first.
                scrollView.setLayoutParams(frameLayoutParams);
                scrollView.requestLayout();
            } else {
                frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // 无键盘的情况
                scrollView.setPadding(0, 0, 0, 0);
                webViewLayoutParams.height = usableHeightNow - 63;
                scrollView.setLayoutParams(frameLayoutParams);
                scrollView.requestLayout();
            }
            // Recorded before the post, so layout passes that keep the same height skip all of
            // this work.
            usableHeightPrevious = usableHeightNow;
            // Posting defers the scroll restore until after the layout requested above has run.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollOffsetItem.containsKey("y")) {
                        scrollView.setScrollY(scrollOffsetItem.getInteger("y"));
                    }
                    scrollOffsetItem = new JSONObject();
                }
            });

        }
    }

    /**
     * Height of the window's visible display frame, which shrinks by the keyboard's height while
     * the keyboard is up.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

}
