/*
 * Adds two coloured views to the window's decor view: one at the top, sized to the status bar, and
 * one at the bottom, sized to the navigation bar. Both start hidden. Callers show each one
 * separately and set one colour for both.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 半透明状态栏（4.4）时，在状态栏和导航栏的位置铺上颜色
 */
public class SystemBarTintManager {

    /**
     * Index 0 is the status-bar strip and index 1 the navigation-bar strip. The setters below rely
     * on this order.
     */
    private final View[] bars = new View[2];

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        String[] heights = {"status_bar_height", "navigation_bar_height"};
        for (int i = 0; i < 2; i++) {
            // Heights come from the platform dimens in the android package. When a dimen is
            // missing the id is 0, and the strip gets zero height instead of causing a failure.
            int id = decor.getResources().getIdentifier(heights[i], "dimen", "android");
            bars[i] = new View(activity);
            bars[i].setVisibility(View.GONE);
            // The decor view is a FrameLayout, so gravity TOP or BOTTOM pins each full-width strip
            // to its edge.
            decor.addView(bars[i], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    id > 0 ? decor.getResources().getDimensionPixelSize(id) : 0, i == 0 ? Gravity.TOP : Gravity.BOTTOM));
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        bars[0].setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        bars[1].setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Both strips always share one colour; there is no separate colour per bar.
     */
    public void setTintColor(int color) {
        bars[0].setBackgroundColor(color);
        bars[1].setBackgroundColor(color);
    }
}
