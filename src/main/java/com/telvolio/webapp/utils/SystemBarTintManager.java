package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 半透明状态栏（4.4）时，在状态栏和导航栏的位置铺上颜色
 */
public class SystemBarTintManager {

    private final View statusBarView;
    private final View navigationBarView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        statusBarView = addBar(decor, "status_bar_height", Gravity.TOP);
        navigationBarView = addBar(decor, "navigation_bar_height", Gravity.BOTTOM);
    }

    private static View addBar(ViewGroup decor, String dimen, int gravity) {
        Resources res = decor.getResources();
        int id = res.getIdentifier(dimen, "dimen", "android");
        View bar = new View(decor.getContext());
        bar.setVisibility(View.GONE);
        decor.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                id > 0 ? res.getDimensionPixelSize(id) : 0, gravity));
        return bar;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintColor(int color) {
        statusBarView.setBackgroundColor(color);
        navigationBarView.setBackgroundColor(color);
    }
}
