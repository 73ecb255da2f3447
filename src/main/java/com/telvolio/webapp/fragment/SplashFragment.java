/*
 * A fullscreen dialog that cannot be cancelled and shows the splash image. SPLASH_TIME
 * milliseconds after onCreate it dismisses itself and posts a CheckUpdate(0) event, then the
 * string "splashOk1", on the default EventBus.
 */
package com.telvolio.webapp.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvolio.kfajigq.R;
import com.telvolio.webapp.modes.CheckUpdate;

import de.greenrobot.event.EventBus;

/**
 * 闪屏页：显示两秒后关闭，并通知检查升级和首页
 */
public class SplashFragment extends DialogFragment {

    private static final int SPLASH_TIME = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_NoTitleBar_Fullscreen);
        setCancelable(false);
        // The Handler binds to the thread running onCreate, and the delay counts from creation,
        // not from when the dialog is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Allowing state loss lets the dismiss go through even if the activity saved its
                // state during the delay.
                dismissAllowingStateLoss();
                // Posted after the dismiss, with CheckUpdate first and "splashOk1" second.
                EventBus.getDefault().post(new CheckUpdate(0));
                EventBus.getDefault().post("splashOk1");
            }
        }, SPLASH_TIME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView splash = new ImageView(getActivity());
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splash.setImageResource(R.mipmap.splash);
        return splash;
    }
}
