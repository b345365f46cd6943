/*
 * Shows one of four agreement pages in a WebView. It chooses the page by the key passed in the
 * launch intent, and it looks that key up in EMmkvUtil to get the URL. onCreate calls initData,
 * which reads the extras into mUrl, mInitTitle and mType. initViewsAndEvents then sets up the
 * WebView and either loads the stored URL or fetches the agreement list first and then calls
 * loadWebView. The WebViewClient writes the saved token into localStorage for pages on the stored
 * agreement's host, and it routes tenpay and weixin pay links separately. redirect_url links
 * shouldOverrideUrlLoading to onResume, so a captured redirect loads when the user comes back.
 */
package com.valnoto.memorandum.everyday.ui.wb

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.dorvonix.base.utils.XIActivityUtil
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.eapi.EApiConstantsKt.NEW_URL
import com.valnoto.memorandum.everyday.eapi.ERetrofitClientE
import com.valnoto.memorandum.everyday.util.EMmkvUtil
import com.valnoto.memorandum.everyday.util.EStatusBarUtil

import kotlinx.android.synthetic.main.activity_wbb.*
import kotlinx.coroutines.launch

import com.gyf.immersionbar.ImmersionBar

/**
 * 协议网页页面
 */
class EWAActivity3 : AppCompatActivity() {
    /**
     * Set from the redirect_url query parameter of a tenpay link in shouldOverrideUrlLoading.
     * onResume loads it and then clears it.
     */
    private var redirect_url: String? = null
    override fun onResume() {
        super.onResume()
        // resumeTimers resumes JavaScript timers for all WebViews in the process, not only this
        // one.
        webView.resumeTimers()
        webView.onResume()
        // This also runs on first start. There redirect_url is still null, so only a captured
        // tenpay redirect triggers a reload, once.
        if (!TextUtils.isEmpty(redirect_url)) {
            webView.loadUrl(redirect_url!!)
            redirect_url = null
        }
    }

    fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.white)
            .init()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before initData, because the synthetic view references (webView, tv_title,
        // rl_top, iv_back) resolve against this layout.
        setContentView(setLayoutId())
        try {
            // A failure here is swallowed, so the page still opens in whatever orientation it has.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        XIActivityUtil.INSTANCE.addActivity(this)
        initImmersionBar()
        initData()
    }





    /**
     * Copies each loaded page's document title into tv_title.
     */
    val webChomrClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            tv_title.text = title
        }
    }
    // 标志是否刷新了
    var isLoad = false
    val webClien: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) { //  因为这个方法在 页面加载结束后才执行，因此注入js的代码要在这里面执行才有效
            // Pages that fail the scheme and host check against the stored agreement URL finish
            // without any token injection.
            if (!isAgreementPage(url)) {
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // isLoad limits injection to the first matching page finish in this activity;
                // later finishes skip it.
                if (!isLoad) {
                    // The token comes from SPUtils and is joined into the script as a
                    // single-quoted JavaScript string.
                    webView.evaluateJavascript(
                        "window.localStorage.setItem('token','" + SPUtils.getInstance()
                            .getString("token") + "');", null
                    )
                    isLoad = true
                }
            } else {
                // Before KITKAT there is no evaluateJavascript, so the same script runs as a
                // javascript: URL on every matching finish, with no isLoad guard.
                webView.loadUrl("javascript:(function(){window.localStorage.setItem('token','" + SPUtils.getInstance()
                    .getString("token") + "')})()")
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            // Any certificate error cancels the load.
            handler.cancel()
        }



        // Every path returns true, so the WebView never navigates on its own. This method loads
        // the URL itself, hands it to another app, or goes back after an exception.
        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            // 如果是跳转微信的连接,返回true
            try {
                // For a tenpay link, the redirect_url query value is saved for onResume, and the
                // link is loaded with a fixed Referer header.
                if (url.contains("https://wx.tenpay.com/cgi-bin")) {
                    //                返回的url
                    val parsedUrl = Uri.parse(url)
                    redirect_url = parsedUrl.getQueryParameter("redirect_url")
                    val extraHeaders: MutableMap<String, String> = HashMap()
                    extraHeaders["Referer"] = "https://app.example/yql/"
                    webView.loadUrl(parsedUrl.toString(), extraHeaders)
                    return true
                }
                // A weixin pay link goes to an external VIEW intent. If nothing handles it,
                // startActivity throws, and the catch below shows a toast and goes back.
                if (url.contains("weixin://wap/pay?")) {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                }

                // Any other URL loads in this same WebView.
                webView.loadUrl(url)
            } catch (e: Exception) {
                ToastUtils.showShort("检测到您还未安装微信")
                webView.goBack()
            }
            return true
        }
    }
    /**
     * Uses mUrl as the EMmkvUtil key for the stored agreement URL. It returns false when the key,
     * the URL, the stored value or its host is null or empty.
     */
    private fun isAgreementPage(url: String?): Boolean {
        val key = mUrl
        if (key.isNullOrEmpty() || url.isNullOrEmpty()) return false
        val base = EMmkvUtil.getString(key)
        if (base.isNullOrEmpty()) return false
        val baseUri = Uri.parse(base)
        val target = Uri.parse(url)
        val host = baseUri.host ?: return false
        return host.equals(target.host, ignoreCase = true) &&
            baseUri.scheme.equals(target.scheme, ignoreCase = true)
    }

    /**
     * 获取协议列表
     */
    private fun getAgreementList() {
        // Runs on lifecycleScope. loadWebView at the end runs both after a successful response and
        // after a caught exception.
        lifecycleScope.launch {
            try {
                val result =
                    ERetrofitClientE(NEW_URL).service.getAgreementConfig()
                // Only code 200 with a non-null list updates storage; any other response keeps the
                // URLs stored earlier.
                if (result.code == 200 && result.data != null) {
                    // Types 1, 2, 7 and 8 map to the four keys read by loadWebView and
                    // initViewsAndEvents. Null entries and other types are ignored, and a later
                    // entry of the same type overwrites an earlier one.
                    result.data!!.forEach { bean ->
                        //隐私设置
                        if (bean != null && bean.protocolType == 1) {
                            EMmkvUtil.set("privacy_agreement", bean.protocolUrl)
                        }
                        //用户协议
                        if (bean != null && bean.protocolType == 2) {
                            EMmkvUtil.set("user_agreement", bean.protocolUrl)
                        }
                        //第三方SDK协议
                        if (bean != null && bean.protocolType == 7) {
                            EMmkvUtil.set("sdk_list_agreement", bean.protocolUrl)
                        }
                        //SDK信息页
                        if (bean != null && bean.protocolType == 8) {
                            EMmkvUtil.set("detailed_list_agreement", bean.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
            }
            loadWebView()
        }
    }



    /**
     * This runs before any loadUrl, so the clients and settings apply from the first page.
     */
    private fun initWebView() {
        webView.settings.javaScriptEnabled = true // 支持js
        webView.webViewClient = webClien
        webView.webChromeClient = webChomrClient

        // 设置webView
        val webSettings = webView.settings
        webSettings.setSupportZoom(true)
        webSettings.setAppCacheEnabled(false)
        // LOAD_NO_CACHE fetches agreement pages from the network rather than from the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.useWideViewPort = true
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings.displayZoomControls = true
        webSettings.defaultFontSize = 12
    }

    /**
     * Loads the URL stored under mUrl. When that value is empty, or mUrl is not one of the four
     * keys, it loads the fixed error URL.
     */
    private fun loadWebView() {
        when (mUrl) {
            "user_agreement" -> {
                if (EMmkvUtil.getString("user_agreement").isNullOrEmpty()) {
                    webView?.loadUrl("https://error/")
                    return
                }
                webView?.loadUrl(EMmkvUtil.getString("user_agreement"))
            }

            "privacy_agreement" -> {
                if (EMmkvUtil.getString("privacy_agreement").isNullOrEmpty()) {
                    webView?.loadUrl("https://error/")
                    return
                }
                webView?.loadUrl(EMmkvUtil.getString("privacy_agreement"))
            }

            "sdk_list_agreement" -> {
                if (EMmkvUtil.getString("sdk_list_agreement").isNullOrEmpty()) {
                    webView?.loadUrl("https://error/")
                    return
                }
                webView?.loadUrl(EMmkvUtil.getString("sdk_list_agreement"))
            }

            "detailed_list_agreement" -> {
                if (EMmkvUtil.getString("detailed_list_agreement").isNullOrEmpty()) {
                    webView?.loadUrl("https://error/")
                    return
                }
                webView?.loadUrl(EMmkvUtil.getString("detailed_list_agreement"))
            }

            else -> webView?.loadUrl("https://error/")
        }
    }

    /**
     * The back key finishes the activity instead of stepping back in WebView history. The event is
     * still passed to the superclass.
     */
    override  fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    protected override fun onDestroy() {
        super.onDestroy()
        // Exceptions are ignored, so onDestroy still completes if the WebView cannot be torn down.
        try {
            webView.removeAllViews()
            webView.destroy()
        } catch (e: Exception) {
        }
    }
    fun getBundleExtras( extras: Bundle) {
        // Missing extras fall back to empty strings and type 0. An empty mUrl then triggers a
        // fetch, after which loadWebView reaches its else branch and shows the error URL.
        mUrl = extras.getString(EWebHelper.ARG_URL, "")
        mInitTitle = extras.getString(EWebHelper.ARG_TITLE, "")
        mType = extras.getInt(EWebHelper.ARG_TYPE, 0)
    }
    fun setLayoutId():Int{
        return  R.layout.activity_wbb
    }
    private var mUrl: String? = null
    private var mInitTitle: String? = null
    private var mType = 0
    /**
     * With no extras, mUrl stays null and mType stays 0, so initViewsAndEvents still fetches the
     * list.
     */
    public  fun initData() {
        val extras: Bundle? = intent.extras
        if (extras != null) {
            getBundleExtras(extras)
        }
        initViewsAndEvents()
    }
    fun initLisenter(){
        iv_back.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

    fun initViewsAndEvents(){
        //设置状态栏高度等于状态栏的高度
        EStatusBarUtil.setPaddingSmart(this, rl_top)
        //设置白色状态栏 状态栏字体颜色为夜间模式
        EStatusBarUtil.darkMode(this, true)
        initWebView()
        // Type 0 always fetches the list before loading. Any other type uses the stored URL and
        // fetches only when it is empty. For a non-zero type, an mUrl outside the four keys loads
        // nothing.
        if (mType == 0) {
            getAgreementList()
        } else {
            when (mUrl) {
                "user_agreement" -> {
                    if (EMmkvUtil.getString("user_agreement").isNullOrEmpty()) {
                        //加载webView
                        getAgreementList()
                    } else {
                        webView?.loadUrl(EMmkvUtil.getString("user_agreement"))
                    }
                }
                "privacy_agreement" -> {
                    if (EMmkvUtil.getString("privacy_agreement").isNullOrEmpty()) {
                        //加载webView
                        getAgreementList()
                    } else {
                        webView?.loadUrl(EMmkvUtil.getString("privacy_agreement"))
                    }
                }
                "sdk_list_agreement" -> {
                    if (EMmkvUtil.getString("sdk_list_agreement").isNullOrEmpty()) {
                        //加载webView
                        getAgreementList()
                    } else {
                        webView?.loadUrl(EMmkvUtil.getString("sdk_list_agreement"))
                    }
                }
                "detailed_list_agreement" -> {
                    if (EMmkvUtil.getString("detailed_list_agreement").isNullOrEmpty()) {
                        //加载webView
                        getAgreementList()
                    } else {
                        webView?.loadUrl(EMmkvUtil.getString("detailed_list_agreement"))
                    }
                }
            }
        }
        // Sets up iv_back to finish the activity, matching the back key.
        initLisenter()
    }
}
