package com.melrovio.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import com.umeng.analytics.MobclickAgent
import com.zm.game.mhels.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/** The WebView provider's file chooser result, which Robolectric has no WebView for: the chosen file. */
@Implements(WebChromeClient.FileChooserParams::class)
class ShadowFileChooserParams {
    companion object {
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? = data?.data?.let { arrayOf(it) }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFileChooserParams::class])
class CustomerServiceActivityTest {
    private fun open(noBar: Boolean = false) = Robolectric.buildActivity(CustomerServiceActivity::class.java,
        Intent().putExtra("url", "https://cs.example/chat").putExtra("no_bar", noBar)).setup()

    @Test
    fun loadsTheUrlAndReportsPageStartAndEnd() {
        // MobclickAgent.pages is a shared list; it is cleared so only this activity's start and
        // end entries are checked.
        MobclickAgent.pages.clear()
        val controller = open()
        val activity = controller.get()
        assertEquals("https://cs.example/chat", shadowOf(activity.webview).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.app_bar.visibility)
        // Pausing reports the page end after the start recorded on resume.
        controller.pause()
        assertEquals(listOf("start:CustomerServiceActivity", "end:CustomerServiceActivity"), MobclickAgent.pages)
        // With no_bar set, the app bar is hidden.
        assertEquals(View.GONE, open(noBar = true).get().app_bar.visibility)
    }

    @Test
    fun failedLoadShowsTheErrorWhichRetriesOnlyOnline() {
        val activity = open().get()
        val client = shadowOf(activity.webview).webViewClient
        fun fail(url: String, mainFrame: Boolean) = client.onReceivedError(activity.webview, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        // A failing subresource such as an image does not show the error view.
        fail("https://tracker.example/pixel.png", mainFrame = false)
        assertEquals(View.GONE, activity.clNetError.visibility)
        fail("https://cs.example/chat", mainFrame = true)
        // A main-frame failure swaps the WebView for the error view.
        assertEquals(View.VISIBLE, activity.clNetError.visibility)
        assertEquals(View.GONE, activity.webview.visibility)

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, tapping the error only shows the toast; the error stays and no
        // reload happens.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.findViewById<View>(R.id.clNetError)!!.performClick()
        assertEquals("网络已断开，请检查网络设置后重试~", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.clNetError.visibility)

        shadowOf(connectivity).setActiveNetworkInfo(
            org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        // Once online, the tap hides the error and reloads.
        activity.clNetError.performClick()
        assertEquals(View.GONE, activity.clNetError.visibility)
        // Exactly one reload, which shows that the offline tap did not reload.
        assertEquals(1, shadowOf(activity.webview).reloadInvocations)
    }

    @Test
    fun fileChooserAnswersTheChosenFileOrNull() {
        val activity = open().get()
        val chosen = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { chosen.add(it) }
        val chrome = shadowOf(activity.webview).webChromeClient!!
        // Returning true means the activity takes ownership of the callback and must answer it.
        assertTrue(chrome.onShowFileChooser(activity.webview, callback, null))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://pics/1")))
        chrome.onShowFileChooser(activity.webview, callback, null)
        // A cancelled chooser with no data still answers the callback, with null.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertArrayEquals(arrayOf(Uri.parse("content://pics/1")), chosen[0])
        assertNull(chosen[1])
    }
}
