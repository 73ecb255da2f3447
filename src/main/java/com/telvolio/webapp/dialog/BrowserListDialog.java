/*
 * Lists the apps Utils.allBrowser returns and opens the URL given to setUrl in the one the user
 * picks, by targeting its activity directly. setUrl must be called before an item is picked, or
 * the intent gets no usable URL.
 */
package com.telvolio.webapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.telvolio.webapp.utils.Utils;

import java.util.List;

/**
 * 列出手机上的浏览器，用选中的浏览器打开链接
 */
public class BrowserListDialog extends DialogFragment {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<ResolveInfo> browsers = Utils.allBrowser(getActivity());
        // names stays index-aligned with browsers, so which in the click handler maps back to the
        // same ResolveInfo.
        String[] names = new String[browsers.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = browsers.get(i).loadLabel(getActivity().getPackageManager()).toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("选择浏览器");
        // With no browser found, a message explains the empty list.
        if (names.length == 0) {
            builder.setMessage("您的手机没有安装浏览器");
        }
        return builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityInfo info = browsers.get(which).activityInfo;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // An explicit component sends ACTION_VIEW straight to the chosen browser without
                // the system chooser.
                intent.setClassName(info.packageName, info.name);
                startActivity(intent);
            }
        }).create();
    }
}
