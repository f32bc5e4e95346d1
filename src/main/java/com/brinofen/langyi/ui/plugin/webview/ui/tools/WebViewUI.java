/*
 * Shows one web page in a WebView that is created in code and added to the layout's container. The
 * address comes from the rawUrl extra, falling back to the intent's data, and the title extra sets
 * the action bar. The zoom and useJs extras turn zoom controls and JavaScript on or off, and both
 * default to true. Before loading, it uses reflection on WebView internals to set a static config
 * callback's window manager to the application's; any failure is logged and the page still loads.
 */
package com.brinofen.langyi.ui.plugin.webview.ui.tools;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.rtmx.R;

import java.lang.reflect.Field;

public class WebViewUI extends CASActivity {
    private WebView mWebView;
    private String mRawUrl;
    public final static String EXTRA_TITLE = "title";
    public final static String EXTRA_RAWURL = "rawUrl";

    private Handler mHandler;

    @Override
    protected void onUpdateUI(Document document) throws Exception {
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        // FLAG_HARDWARE_ACCELERATED exists only from API level 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        mWebView = new WebView(this);
        getIntent().getBooleanExtra("usePlugin", true);
        boolean zoom = getIntent().getBooleanExtra("zoom", true);
        final boolean useJs = getIntent().getBooleanExtra("useJs", true);

        mWebView.getSettings().setJavaScriptEnabled(useJs);

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(zoom);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Neither passwords nor form data are saved by this WebView.
        mWebView.getSettings().setSavePassword(false);

        mWebView.getSettings().setSaveFormData(false);

        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Taken from the application context, so the object stored in the static field does not
        // refer to this activity.
        WindowManager localWindowManager = (WindowManager) this.getApplicationContext()
                .getSystemService("window");

        // Point the WebView's static config callback at the application window manager
        try {
            // Walks the types of mWebViewCore, then mBrowserFrame, to reach the static
            // sConfigCallback; where a field is absent, NoSuchFieldException goes to the catch and
            // the view is still built.
            Field sConfigCallback = WebView.class.getDeclaredField("mWebViewCore").getType()
                    .getDeclaredField("mBrowserFrame").getType()
                    .getDeclaredField("sConfigCallback");
            sConfigCallback.setAccessible(true);
            Object sConfigCallbackInstance = sConfigCallback.get(null);
            // With no callback instance there is nothing to rewire, so the view is built here and
            // onCreate returns early.
            if (sConfigCallbackInstance == null) {
                LogUtil.d(LogUtil.getLogUtilsTag(getClass()), ("tryBindService"));
                initView();
                return;
            }
            Field mWindowManager = sConfigCallback.getType().getDeclaredField("mWindowManager");
            mWindowManager.setAccessible(true);
            mWindowManager.set(sConfigCallbackInstance, localWindowManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView();
    }

    private void initView() {
        // Yields an empty string when neither the extra nor intent data gives an address.
        mRawUrl = getRawUrl();
        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), ("initView , rawUrl = " + mRawUrl));
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setActionBarTitle(title);

        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return true;
            }
        });
        mWebView.loadUrl(mRawUrl);
        // The WebView is added only after loadUrl, into the container view of the content set from
        // getLayoutId.
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        container.addView(mWebView);
    }

    /**
     * A non-empty rawUrl extra wins; otherwise the intent data's string form is used. For example,
     * an empty rawUrl and null data give "".
     */
    protected String getRawUrl() {
        String url = getIntent().getStringExtra(EXTRA_RAWURL);
        if (TextUtils.isEmpty(url)) {
            Uri uri = getIntent().getData();
            if (uri == null)
                return "";
            url = uri.toString();
        }
        return url;
    }

    /**
     * Stops, clears and destroys the WebView, nulls the field, then finishes; an exception skips
     * the remaining steps, including finish, and is only logged.
     */
    private void forceQuit() {
        try {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.clearView();
            mWebView.destroy();
            mWebView = null;
            finish();

        } catch (Exception e) {
            LogUtil.e(LogUtil.getLogUtilsTag(getClass()),
                    ("forceQuit, e = " + e.getMessage()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ccp_webview;
    }

}
