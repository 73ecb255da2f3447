/*
 * Common base for the app's activities. onCreate reads the navigation bar alpha, registers the
 * activity with ScreenManager, applies any screen orientation the web page saved under
 * "js_orientation", then calls the subclass initView; onDestroy unregisters it. Subclasses build
 * their layout in initView instead of overriding onCreate.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.telvolio.kfajigq.R;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.SPUtils;

public abstract class BaseActivity extends FragmentActivity {

    protected Context mcontext;
    /* 导航栏、底部菜单的透明度 */
    protected String alpha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcontext = this;
        alpha = getResources().getString(R.string.NavBarAlpha);
        ScreenManager.getScreenManager().pushActivity(this);
        //网页设置过的屏幕方向
        String orientation = (String) SPUtils.get(this, "js_orientation", "");
        // "2" forces landscape and "1" portrait; any other stored value leaves the orientation as
        // declared for the activity.
        if ("2".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("1".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Called last, so the subclass sees mcontext, alpha and the orientation already set.
        initView();
    }

    public abstract void initView();

    /**
     * Changes only the translucent-status flag bit, leaving every other window flag as it was.
     */
    protected void setTranslucentStatus(boolean on) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (on) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        getWindow().setAttributes(params);
    }

    @Override
    protected void onDestroy() {
        // Removed before the activity is torn down, so a later finishAllActivity no longer reaches
        // it.
        ScreenManager.getScreenManager().popActivity(this);
        super.onDestroy();
    }
}
