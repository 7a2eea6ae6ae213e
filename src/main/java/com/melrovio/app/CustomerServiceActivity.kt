/*
 * Hosts a WebView that loads the page named by the launching intent's "url" extra, under a toolbar
 * whose navigation button finishes the activity and which a true "no_bar" extra hides. The
 * WebViewClient swaps the WebView for the error layout when a main page fails to load. The
 * WebChromeClient drives the progress bar and shows the WebView again once loading reaches 100
 * with the error layout gone. Tapping the error layout reloads only when a network is available. A
 * web file-chooser request starts a system chooser, and its callback waits in mUploadMessage until
 * onActivityResult answers it, while the WebView's pause, resume and teardown follow the activity
 * lifecycle together with page-start and page-end analytics events.
 */
package com.melrovio.app

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.android.sdk.lib.common.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.bravavik.android.lifecycle.AppContext
import com.umeng.analytics.MobclickAgent
import com.zm.game.mhels.R

import wendu.webviewjavascriptbridge.WVJBWebView

class CustomerServiceActivity : AppCompatActivity() {

    companion object {
        /**
         * Links the chooser started in onShowFileChooser to its result in onActivityResult.
         */
        private const val FILE_CHOOSER_REQUEST_CODE: Int = 10000
    }

    lateinit var clNetError: ConstraintLayout
    /**
     * Set when the page asks for a file and cleared after one answer in onActivityResult, so each
     * callback is answered at most once.
     */
    private var mUploadMessage: ValueCallback<Array<Uri>>? = null  //安卓 5.0 以上的上传回调方法
    lateinit var progressView: CustomerServiceProgressView
    lateinit var webview: WVJBWebView
    lateinit var toolbar: Toolbar
    lateinit var app_bar: AppBarLayout

    //加载缓冲进度条
    private fun setWebProgress() {
        webview.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Cancelling the handler stops the load of any page whose certificate fails the
                // check.
                handler?.cancel()
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                //API  23 版本以上请求 onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) 方法
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return
                }
                showNetError()
            }
            @RequiresApi(api = Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only a failed main page, not one of its resources, hides the WebView and shows
                // the retry layout.
                if (request?.isForMainFrame == true) {
                    showNetError()
                }
            }
        }

        webview.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the bar is hidden; any lower value is passed on to setProgress.
                if (newProgress == 100) {
                    progressView?.visibility = View.GONE
                } else {
                    progressView?.setProgress(newProgress)
                }
                // The WebView comes back only when loading has finished and the error layout is
                // hidden, so a failed load that still reaches 100 keeps showing the error layout.
                if (webview != null && webview.visibility == View.GONE && clNetError.visibility == View.GONE && newProgress == 100) {
                    webview.visibility = View.VISIBLE
                }
                super.onProgressChanged(view, newProgress)
            }

            // For Android  >= 5.0
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Stored so onActivityResult can hand the picked files back; the page's request
                // stays open until then.
                mUploadMessage = filePathCallback
                // The intent is built from the page's own chooser parameters when possible; if
                // that gives null, a generic openable image picker is used instead.
                var extraIntent: Intent? = fileChooserParams?.createIntent()
                if (extraIntent == null) {
                    extraIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "image/*"
                    }
                }
                val contentSelectionIntent: Intent = Intent.createChooser(
                    extraIntent,
                    "Image Chooser"
                )
                //开始调用系统文件选择器
                startActivityForResult(contentSelectionIntent, FILE_CHOOSER_REQUEST_CODE)
                // Returning true tells the WebView the request is handled here and the callback
                // will be invoked later.
                return true
            }
        }
    }

    private fun setOnRetryListener() {
        clNetError.setOnClickListener {
            // Retry hides the error layout and shows the bar before reloading; the WebView itself
            // stays hidden until onProgressChanged reports 100.
            if (isNetworkAvailable()) {
                clNetError.visibility = View.GONE
                progressView?.visibility = View.VISIBLE
                webview.reload()
            } else {
                // Offline, the error layout stays up and only a toast is shown.
                ToastUtils.toast("网络已断开，请检查网络设置后重试~")
            }
        }
    }

    private fun setWeb() {
        val setting = webview.settings
        setting.allowFileAccess = true
        setting.setAppCacheEnabled(true)
        // LOAD_DEFAULT uses cached resources while they are still valid and goes to the network
        // otherwise.
        setting.cacheMode = WebSettings.LOAD_DEFAULT
    }

    private fun isNetworkAvailable(): Boolean {
        // Asks through the application context held by AppContext and returns false when there is
        // no active network at all.
        val manager: ConnectivityManager = AppContext.application
            .getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = manager.activeNetworkInfo
        return networkInfo != null && networkInfo.isAvailable
    }

    /**
     * Called from both onReceivedError overloads; the WebView stays hidden until a retry reloads
     * and onProgressChanged sees 100.
     */
    private fun showNetError(){
        clNetError.visibility = View.VISIBLE
        webview.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are ignored.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // With no pending callback, a result is dropped.
            mUploadMessage?.run {
                if (resultCode == Activity.RESULT_OK) {
                    // parseResult can give null, for example when OK comes back without a data
                    // intent; an empty array is passed then so the page still gets an answer.
                    onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data) ?: emptyArray())
                } else {
                    // A cancelled or failed pick answers null, so the WebView is not left waiting
                    // on this callback.
                    onReceiveValue(null)
                }
                // Cleared so a later result cannot answer the same callback a second time.
                mUploadMessage = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.customer_service_activity)

        clNetError = findViewById(R.id.clNetError)
        progressView = findViewById(R.id.progressView)
        webview = findViewById(R.id.webview)
        toolbar = findViewById(R.id.toolbar)
        app_bar = findViewById(R.id.app_bar)

        var url = intent.getStringExtra("url")

        setWeb()
        toolbar.setNavigationOnClickListener {
            finish()
        }
        //运行打开页面
        webview.loadUrl(url)
        // Only an explicit true extra hides the app bar; a missing extra defaults to false.
        intent?.getBooleanExtra("no_bar", false)?.run {
            if (this) {
                app_bar.visibility = View.GONE
            }
        }

        setWebProgress()
        setOnRetryListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is detached from its parent, its history and cache are cleared (true
        // includes disk files), and then it is destroyed; it must not be used after this.
        if (webview != null) {
            webview.parent?.run {
                if (this is ViewGroup) {
                    this.removeView(webview)
                }
            }
            webview.clearHistory()
            webview.clearCache(true)
            webview.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        webview.onPause()
        // The page name is the class's simple name, the same string onPageStart gets in onResume,
        // so the two events pair up.
        MobclickAgent.onPageEnd(CustomerServiceActivity::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        webview.onResume()
        MobclickAgent.onPageStart(CustomerServiceActivity::class.java.simpleName)
    }
}
