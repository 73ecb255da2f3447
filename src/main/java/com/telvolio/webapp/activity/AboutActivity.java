/*
 * Shows the app name and the installed version name; the layout is set in initView, which
 * BaseActivity.onCreate calls.
 */
package com.telvolio.webapp.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.telvolio.kfajigq.R;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tvAppName)).setText(R.string.app_name);
        try {
            // If the package lookup throws, the version view keeps whatever text the layout gives
            // it.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tvVersion)).setText("版本 " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
