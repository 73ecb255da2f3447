/*
 * A list of callbacks that Browser runs in order with each load progress value its WebChromeClient
 * reports.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageProgressListeners extends ArrayList<PageProgressListeners.PageProgressListener> {

    public interface PageProgressListener {
        void run(Context context, Browser browser, int progress);
    }
}
