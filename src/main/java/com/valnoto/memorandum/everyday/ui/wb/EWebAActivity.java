/*
 * Loads a URL passed in the intent extras into a WebView under a title bar, and handles payment
 * redirects and the login token. initData reads the url and title extras, then initViewsAndEvents
 * styles the status bar, configures the WebView with the two clients held in fields, loads the url
 * and wires the back button. The first time a page from the start URL's origin finishes loading,
 * the stored token is written into its localStorage and the page is reloaded. Page scripts can
 * call goMain to close the screen with RESULT_OK.
 */
package com.valnoto.memorandum.everyday.ui.wb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.valnoto.memorandum.everyday.R;
import com.valnoto.memorandum.everyday.ui.base.BaseActivity;
import com.valnoto.memorandum.everyday.util.EStatusBarUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EWebAActivity extends BaseActivity {
    @NotNull
    public static final Companion Companion = new Companion();
    /**
     * Shared by all instances and cleared in finish, so a callback set before launch lasts only
     * until this screen closes.
     */
    @Nullable
    public static EWebHelper.WebLoaCallBack webLoaCallBack;

    /**
     * Title from the extras, which takes precedence over any title the pages report.
     */
    @Nullable
    public String mInitTitle;
    /**
     * Set once the token has been injected and the page reloaded; onPageFinished runs again after
     * that reload, and this flag stops it injecting and reloading forever.
     */
    public boolean isLoa;
    /**
     * The redirect_url query value of the last payment page opened; onResume loads it once and
     * clears it.
     */
    @Nullable
    public String redirect_url;

    /**
     * Start URL from the extras; its host, scheme and port define the origin that receives the
     * token.
     */
    @Nullable
    public String mUrl;
    @NotNull
    public final WebChromeClient webChomrClient = new WebChromeClient() {
        public void onReceivedTitle(@Nullable WebView view, @Nullable String title) {
            super.onReceivedTitle(view, title);
            CharSequence initTitle = EWebAActivity.this.mInitTitle;
            TextView titleView = (TextView)EWebAActivity.this.findViewById(R.id.tv_title);
            // Without an initial title, show the page's own title
            if (initTitle == null || initTitle.length() == 0) {
                titleView.setText(title);
            } else {
                titleView.setText(EWebAActivity.this.mInitTitle);
            }
        }
    };
    @NotNull
    public final WebViewClient webClien = new WebViewClient() {
        // Runs after every finished load, including the reload it triggers itself; only pages on
        // the start origin get the token, and isLoa limits this to one time.
        public void onPageFinished(@Nullable WebView view, @Nullable String url) {
            if (!EWebAActivity.this.isStartOrigin(url)) {
                return;
            }
            // From KitKat on, evaluateJavascript runs the script directly; older versions run it
            // through a javascript: URL instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!EWebAActivity.this.isLoa()) {
                    ((WebView)EWebAActivity.this.findViewById(R.id.webView)).evaluateJavascript("window.localStorage.setItem('token','" + SPUtils.getInstance().getString("token") + "');", null);
                    ((WebView)EWebAActivity.this.findViewById(R.id.webView)).reload();
                    EWebAActivity.this.setLoa(true);
                }
            } else if (!EWebAActivity.this.isLoa()) {
                ((WebView)EWebAActivity.this.findViewById(R.id.webView)).loadUrl("javascript:(function(){window.localStorage.setItem('token','" + SPUtils.getInstance().getString("token") + "')})()");
                ((WebView)EWebAActivity.this.findViewById(R.id.webView)).reload();
                EWebAActivity.this.setLoa(true);
            }

        }

        // Any certificate error cancels the load, so a page with an invalid certificate is never
        // shown.
        public void onReceivedSslError(@Nullable WebView webView, @NotNull SslErrorHandler sslErrorHandler, @Nullable SslError sslError) {
            sslErrorHandler.cancel();
        }

        // Handles every navigation itself and always returns true. Payment pages get a Referer
        // header and keep their redirect_url for onResume, pay-scheme links open an external
        // activity, and anything else loads in this WebView.
        public boolean shouldOverrideUrlLoading(@NotNull WebView wv, @NotNull String url) {
            try {
                if (url.startsWith("https://wx.tenpay.com/cgi-bin")) {
                    Uri parsedUrl = Uri.parse(url);
                    EWebAActivity.this.redirect_url = parsedUrl.getQueryParameter("redirect_url");
                    Map<String, String> header = new HashMap<String, String>();
                    header.put("Referer", "https://pay.example/");
                    ((WebView)EWebAActivity.this.findViewById(R.id.webView)).loadUrl(url, header);
                    return true;
                }

                // startActivity throws when no app handles this scheme, and the catch then shows a
                // not-installed toast and steps the WebView back.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    EWebAActivity.this.startActivity(intent);
                    return true;
                }

                ((WebView)EWebAActivity.this.findViewById(R.id.webView)).loadUrl(url);
            } catch (Exception e) {
                ToastUtils.showShort("检测到您还未安装微信");
                ((WebView)EWebAActivity.this.findViewById(R.id.webView)).goBack();
            }

            return true;
        }
    };

    @NotNull
    public final WebChromeClient getWebChomrClient() {
        return this.webChomrClient;
    }

    @NotNull
    public final WebViewClient getWebClien() {
        return this.webClien;
    }

    public final boolean isLoa() {
        return this.isLoa;
    }

    /**
     * Same origin means host and scheme equal ignoring case, and ports equal. getPort returns -1
     * when no port is written, so a URL with an explicit default port does not match one without a
     * port.
     */
    private boolean isStartOrigin(@Nullable String url) {
        if (url == null || this.mUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri start = Uri.parse(this.mUrl);
        String host = page.getHost();
        return host != null && host.equalsIgnoreCase(start.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(start.getScheme())
                && page.getPort() == start.getPort();
    }

    public final void setLoa(boolean isLoa) {
        this.isLoa = isLoa;
    }

    @SuppressLint({"JavascriptInterface"})
    private final void initWebView() {
        WebView webView = (WebView)this.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView = (WebView)this.findViewById(R.id.webView);
        webView.setWebViewClient(this.webClien);
        webView = (WebView)this.findViewById(R.id.webView);
        webView.setWebChromeClient(this.webChomrClient);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(false);
        // LOAD_CACHE_ELSE_NETWORK uses cached copies even when they are stale, and goes to the
        // network only on a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(true);
        settings.setDefaultFontSize(12);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is turned on only in debuggable builds.
            WebView.setWebContentsDebuggingEnabled((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        ((WebView)this.findViewById(R.id.webView)).addJavascriptInterface(this, "android");
    }

    /**
     * Clears the static callback so it does not outlive this screen; back, the back button and
     * goMain all close the screen through here.
     */
    public void finish() {
        super.finish();
        webLoaCallBack = null;
    }

    public int setLayoutId() {
        return R.layout.activity_web;
    }

    /**
     * Missing keys fall back to empty strings, which initViewsAndEvents treats as nothing to load
     * and the title client treats as no title.
     */
    public final void getBundleExtras(@NotNull Bundle extras) {
        this.mUrl = extras.getString("url", "");
        this.mInitTitle = extras.getString("title", "");
    }

    /**
     * Page JavaScript calls this as android.goMain(); it hands RESULT_OK with an empty intent to
     * the caller before closing.
     */
    @JavascriptInterface
    public final void goMain() {
        this.setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Extras must be read before initViewsAndEvents, because loading depends on mUrl; with no
     * extras, nothing is loaded.
     */
    public void initData() {
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.getBundleExtras(extras);
        }

        this.initViewsAndEvents();
    }

    public final void initLisenter() {
        ((ImageView)this.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                EWebAActivity.this.finish();
            }
        });
    }

    public void initView(@Nullable Bundle bundle) {
    }

    public final void initViewsAndEvents() {
        EStatusBarUtil.INSTANCE.setPaddingSmart(this, (RelativeLayout)this.findViewById(R.id.rl_top));
        EStatusBarUtil.INSTANCE.darkMode(this, true);
        this.initWebView();
        if (!TextUtils.isEmpty(this.mUrl)) {
            WebView webView = (WebView)this.findViewById(R.id.webView);
            webView.loadUrl(this.mUrl);
        }

        this.initLisenter();
    }

    /**
     * Scans every installed package for one exact package name, and returns false when the list is
     * null or empty.
     */
    public final boolean isWeixinAvilible(@NotNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        List pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            int size = pinfo.size();

            for(int i = 0; i < size; ++i) {
                String packageName = ((PackageInfo)pinfo.get(i)).packageName;
                if ("com.tencent.mm".equals(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void onDestroy() {
        super.onDestroy();

        try {
            WebView webView = (WebView)this.findViewById(R.id.webView);
            webView.removeAllViews();
            webView = (WebView)this.findViewById(R.id.webView);
            webView.destroy();
        } catch (Exception e) {
            // ignored: the WebView may already be gone
        }

    }

    /**
     * Back closes the screen rather than going back in the WebView history; the event is still
     * passed to the parent afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Timers are resumed here because they apply to every WebView in the process.
     */
    public void onResume() {
        super.onResume();
        ((WebView)this.findViewById(R.id.webView)).resumeTimers();
        ((WebView)this.findViewById(R.id.webView)).onResume();
        if (!TextUtils.isEmpty(this.redirect_url)) {
            WebView webView = (WebView)this.findViewById(R.id.webView);
            String url = this.redirect_url;
            // The field is cleared before loading so the return page loads on this resume only,
            // not on every later resume.
            this.redirect_url = null;
            webView.loadUrl(url);
        }

    }

    /**
     * Sets the shared static callback; it only lasts until finish clears it.
     */
    public static final void setWebLoadCallBack(@Nullable EWebHelper.WebLoaCallBack callBack) {
        Companion.setWebLoadCallBack(callBack);
    }

    public static final class Companion {
        public Companion() {
        }

        public final void setWebLoadCallBack(@Nullable EWebHelper.WebLoaCallBack callBack) {
            EWebAActivity.webLoaCallBack = callBack;
        }
    }
}
