/*
 * Fetches the init data from the URL in the init_url resource and reports the outcome to a
 * MainView. Utils.load downloads on a worker thread and calls back on the main thread, so either
 * MainView method runs on the UI thread. A parsed object goes to initMainDatas. A failed download,
 * malformed JSON or an empty body, which Gson maps to null, all go to error with the URL as the
 * tag.
 */
package com.telvolio.webapp.presenter;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.telvolio.kfajigq.R;
import com.telvolio.webapp.modes.InitDataMode;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.MainView;

import java.nio.charset.StandardCharsets;

/**
 * 获取应用的初始化数据
 */
public class PageDataPresenter {

    private final MainView mainView;

    public PageDataPresenter(MainView mainView) {
        this.mainView = mainView;
    }

    public void initPageData(Context context) {
        final String url = context.getString(R.string.init_url);
        Utils.load(url, new Utils.LoadCallback() {
            @Override
            public void onLoaded(byte[] data) {
                InitDataMode mode = null;
                try {
                    // Utils.load hands over null on any download failure. That leaves mode null,
                    // and the code falls through to the error branch.
                    if (data != null) {
                        mode = GsonUtils.jsonToBean(new String(data, StandardCharsets.UTF_8), InitDataMode.class);
                    }
                } catch (JsonParseException e) {
                    // Only JsonParseException is caught. It is logged, and mode stays null, so the
                    // user still gets the error path.
                    L.e("initPageData: " + e);
                }
                if (mode != null) {
                    mainView.initMainDatas(mode);
                } else {
                    mainView.error("初始化数据获取失败", url);
                }
            }
        });
    }
}
