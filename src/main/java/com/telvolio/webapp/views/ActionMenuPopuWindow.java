/*
 * Builds a white, focusable popup that holds one text row per menu item. Tapping a row loads that
 * item's url into the browser of the activity's current fragment and closes the popup. The width
 * is the screen width divided by bottomSize, so the popup is as wide as one tab of a bar with that
 * many tabs.
 */
package com.telvolio.webapp.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.telvolio.webapp.modes.MenuItem2;
import com.telvolio.webapp.utils.Utils;

import java.util.List;

/**
 * 底部菜单的子菜单，点击后在当前页面打开子菜单的链接
 */
public class ActionMenuPopuWindow extends PopupWindow {

    public ActionMenuPopuWindow(final Activity activity, List<MenuItem2> items, int bottomSize) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (final MenuItem2 item : items) {
            TextView itemView = new TextView(activity);
            itemView.setText(item.getName());
            itemView.setTextColor(Color.DKGRAY);
            itemView.setGravity(Gravity.CENTER);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This requires the activity to be a MainActivityFixup whose current fragment
                    // is a WebFragmentFixup. Anything else throws ClassCastException on click.
                    Object fragment = ((MainActivityFixup) activity).getCurrentFragment();
                    ((WebFragmentFixup) fragment).getBrowser().loadUrl(item.getUrl());
                    dismiss();
                }
            });
            // The 44 is converted from dp, so rows keep the same physical height at any screen
            // density.
            layout.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(activity, 44));
        }
        setContentView(layout);
        // For example, a screen 1080 px wide with 4 tabs gives 270 px. A bottomSize of 0 throws
        // ArithmeticException.
        setWidth(activity.getResources().getDisplayMetrics().widthPixels / bottomSize);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With outside touches and focus enabled, a tap elsewhere or the back key dismisses the
        // popup.
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
