/*
 * A WebView that fans page events out to public listener lists and exposes a JavaScript bridge to
 * pages under the name "app". initBrowser enables JavaScript and DOM storage and installs clients
 * that run each list's listeners in order. The host must call setJsCallback, setPermissionObject
 * and setVideoFullView before pages use the bridge, file upload or fullscreen video, and must pass
 * its activity results to activityResult.run so chosen files reach the page. Callback names from
 * the page are kept in fields or statics so results that arrive later can be routed back to the
 * right JavaScript function.
 */
package com.telvolio.webapp.browser;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageProgressListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.Utils;
import com.tencent.mm.opensdk.WXPay;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

public class Browser extends WebView {

    /**
     * Request code for the file chooser; ActivityResult.run matches results against it.
     */
    private static final int FILE_CHOOSER = 2000;

    public PageReadyListeners pageReadyListeners = new PageReadyListeners();
    public PageStartedListeners pageStartedListeners = new PageStartedListeners();
    public PageErrorListeners pageErrorListeners = new PageErrorListeners();
    public ReceivedTitleListeners receivedTitleListeners = new ReceivedTitleListeners();
    public PageProgressListeners pageProgressListeners = new PageProgressListeners();
    public ActivityResult activityResult = new ActivityResult();
    /**
     * Set by getLocation before the permission check, so the name remains readable after the call
     * returns.
     */
    public String callbackLocation;
    public String callbackPhoneState;
    /* 网页设置的分享描述 */
    public String description;

    /**
     * First non-javascript URL ever loaded into this view; once set it is never overwritten.
     */
    private String mOriginalUrl;
    private LongClickCallBack longClickCallBack;
    private JsCallback jsCallback;
    /**
     * Fragment whose activity starts the file chooser and is passed to the permission checks.
     */
    private Fragment permissionObject;
    private FrameLayout videoFullView;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Pending file chooser answer; set in onShowFileChooser and cleared once answered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBrowser(context, attrs);
    }

    public interface LongClickCallBack {
        void onLongClickCallBack(String imgUrl);
    }

    /**
     * 网页调用应用时由页面所在的Fragment处理
     */
    public interface JsCallback {
        void onCreenOrientation(String orientation);

        void onAwakeOtherBrowser(String url);

        void controlNavigatorLayout(String flag);

        void controlBottomTabLayout(String flag);

        void controlLeftMenuLayout(String state);

        void getLocationResult(String callback);
    }

    public void initBrowser(final Context context, AttributeSet attrs) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Listeners run synchronously in list order; a listener must not add or remove
                // entries of this list while it runs, because the ArrayList iterator would throw.
                for (PageStartedListeners.PageStartedListener listener : pageStartedListeners) {
                    listener.run(context, Browser.this, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                for (PageReadyListeners.PageReadyListener listener : pageReadyListeners) {
                    listener.run(context, Browser.this, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the failing URL is forwarded; the error code and description are dropped.
                for (PageErrorListeners.PageErrorListener listener : pageErrorListeners) {
                    listener.run(context, Browser.this, failingUrl);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                for (PageProgressListeners.PageProgressListener listener : pageProgressListeners) {
                    listener.run(context, Browser.this, progress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                for (ReceivedTitleListeners.ReceivedTitleListener listener : receivedTitleListeners) {
                    listener.run(context, Browser.this, title);
                }
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // Kept so onHideCustomView can tell the engine the fullscreen view closed.
                customViewCallback = callback;
                videoFullView.addView(view);
                videoFullView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                videoFullView.removeAllViews();
                videoFullView.setVisibility(View.GONE);
                // The null check makes a hide without a show, or a second hide, do nothing beyond
                // clearing the container.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning true tells the WebView the app will answer this callback, which
                // happens only in ActivityResult.run.
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // Started from the fragment's activity, so the result arrives at that activity's
                // onActivityResult and must be forwarded to activityResult.
                permissionObject.getActivity().startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER);
                return true;
            }
        });
        addJavascriptInterface(new JsBridge(), "app");
    }

    @Override
    public void loadUrl(String url) {
        if (mOriginalUrl == null && url != null && !url.startsWith("javascript:")) {
            mOriginalUrl = url;
        }
        super.loadUrl(url);
    }

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void setLongClickCallBack(LongClickCallBack longClickCallBack) {
        this.longClickCallBack = longClickCallBack;
        // Wraps with no outer listener so image long clicks reach longClickCallBack even if
        // setOnLongClickListener is never called elsewhere.
        setOnLongClickListener(null);
    }

    /**
     * 外部的长按监听不处理时，长按图片仍回调图片链接
     */
    @Override
    public void setOnLongClickListener(final OnLongClickListener l) {
        super.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An outer listener that consumes the long click wins; the image check runs only
                // when it is absent or returns false.
                if (l != null && l.onLongClick(v)) {
                    return true;
                }
                HitTestResult result = getHitTestResult();
                // Only image hits are handled, where getExtra holds the image URL; links, text and
                // other hits return false for default handling.
                if (longClickCallBack != null && result != null && result.getType() == HitTestResult.IMAGE_TYPE) {
                    longClickCallBack.onLongClickCallBack(result.getExtra());
                    return true;
                }
                return false;
            }
        });
    }

    public void setJsCallback(JsCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    public void setPermissionObject(Fragment permissionObject) {
        this.permissionObject = permissionObject;
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        this.videoFullView = videoFullView;
    }

    public class ActivityResult {
        public void run(int requestCode, int resultCode, Intent data) {
            // Results with other request codes, or with no pending chooser, are ignored.
            if (requestCode == FILE_CHOOSER && filePathCallback != null) {
                // A cancel or empty result sends null, telling the page no file was chosen; the
                // callback is cleared so a repeated result is ignored.
                Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                filePathCallback = null;
            }
        }
    }

    /**
     * 网页通过 window.app 调用应用，见 README
     */
    public class JsBridge {

        /**
         * Methods that touch views or start activities post to the view's thread; the rest call
         * jsCallback directly from the thread the bridge runs on.
         */
        @JavascriptInterface
        public void onCreenOrientation(String orientation) {
            jsCallback.onCreenOrientation(orientation);
        }

        @JavascriptInterface
        public void onAwakeOtherBrowser(final String url) {
            post(new Runnable() {
                @Override
                public void run() {
                    jsCallback.onAwakeOtherBrowser(url);
                }
            });
        }

        @JavascriptInterface
        public void controlNavigatorLayout(String flag) {
            jsCallback.controlNavigatorLayout(flag);
        }

        @JavascriptInterface
        public void controlBottomTabLayout(String flag) {
            jsCallback.controlBottomTabLayout(flag);
        }

        @JavascriptInterface
        public void controlLeftMenuLayout(String state) {
            jsCallback.controlLeftMenuLayout(state);
        }

        @JavascriptInterface
        public void getLocation(final String callback) {
            callbackLocation = callback;
            post(new Runnable() {
                @Override
                public void run() {
                    // When the permission check returns false nothing is sent to the page from
                    // here.
                    if (Utils.checkPermission(permissionObject.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, 130)) {
                        jsCallback.getLocationResult(callback);
                    }
                }
            });
        }

        @JavascriptInterface
        public void getPhoneState(final String callback) {
            callbackPhoneState = callback;
            post(new Runnable() {
                @Override
                public void run() {
                    if (Utils.checkPermission(permissionObject.getActivity(), Manifest.permission.READ_PHONE_STATE, 140)) {
                        // Answers the page by evaluating its callback with the IMEI as one quoted
                        // string: callback "onImei" becomes javascript:onImei('...'), which
                        // loadUrl does not record as the original URL.
                        loadUrl("javascript:" + callback + "('" + Utils.getIMEI(getContext()) + "')");
                    }
                }
            });
        }

        /**
         * @param controlResult 0 扫码结果回调给网页，其它由应用打开链接或弹框显示
         */
        @JavascriptInterface
        public void qrcode(String callback, String controlResult) {
            // Set before scanning starts, so the scan result handler knows the request came from a
            // page (type 2), whether to return it to the page ("0") and to which function.
            Constants.QRCODE_TYPE = 2;
            Constants.controlQRCodeResult = controlResult;
            Constants.callbackQRCode = callback;
            post(new Runnable() {
                @Override
                public void run() {
                    OverrideUrlUtils.qrcoderWithCallback(permissionObject.getActivity());
                }
            });
        }

        @JavascriptInterface
        public void pay(String order, String callback) {
            // The function name is kept statically because the payment result comes back later as
            // the PAY_ACTION broadcast sent by WXPayEntryActivity.
            MainActivityFixup.jsCallbackMethod = callback;
            WXPay.pay(getContext(), order);
        }

        @JavascriptInterface
        public void setAlias(String alias, final String callback) {
            JPushInterface.setAlias(getContext(), alias, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    // The alias result leaves the bridge as a local JPUSH_ACTION broadcast
                    // carrying the page callback name and the integer response code.
                    Intent intent = new Intent(MainActivityFixup.JPUSH_ACTION);
                    intent.putExtra("callback", callback);
                    intent.putExtra("code", responseCode);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            });
        }

        @JavascriptInterface
        public void setDescription(String description) {
            Browser.this.description = description;
        }
    }
}
