/*
 * Shrinks an activity's main content view while the on-screen keyboard covers the window, and
 * restores it afterwards. attach builds a helper that listens for global layout on the first child
 * of android.R.id.content. The first callback records that view's full height, and every callback
 * runs adjustLayout. adjustLayout compares the window's visible height with the root view height
 * and rewrites the view's FrameLayout height only when the visible height has changed.
 */
package com.tormero.anlvassistant.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.tormero.anlvassistant.activity.base.BaseActivity;

public class WindowResizeHelper {

    private View contentView;
    private int contentHeight;
    private boolean firstLayout = true;
    private FrameLayout.LayoutParams contentParams;
    private int translucentOffset;
    private int lastVisibleHeight;//上次可见区域高
    private WindowResizeHelper(BaseActivity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    contentHeight = contentView.getHeight();//界面主体部分布局总高度
                    firstLayout = false;
                }
                adjustLayout();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustLayout() {
        // 获取布局变化之后可见区域的大小
        int height = getVisibleHeight();
        if (height != lastVisibleHeight) {
            int realHeight = contentView.getRootView().getHeight();
            int keyboardHeight = realHeight - height;//获取虚拟键盘高度
            // With a 1920 px root and a 1000 px visible frame, keyboardHeight is 920, above 480,
            // so the content becomes 1000 px plus translucentOffset; a 100 px gap stays under the
            // threshold and restores contentHeight.
            if (keyboardHeight > realHeight / 4) {//一般来说虚拟键盘的高度不会小于界面高度的1/4
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    contentParams.height = realHeight - keyboardHeight + translucentOffset;
                } else {
                    contentParams.height = realHeight - keyboardHeight;//根布局高度-键盘高度
                }
            } else {
                contentParams.height = contentHeight;//恢复主体部分布局高度
            }
            contentView.requestLayout();//请求重新对View树进行布局
            lastVisibleHeight = height;
        }
    }

    public static void attach(BaseActivity activity) {
        // The listener it registers keeps the instance reachable, so callers hold no reference.
        new WindowResizeHelper(activity);//构造一个新窗口变化监听器
    }

    //获取用户能够看到当前activity页面可见部分的总高度
    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

}
