package com.melrovio.app

import android.webkit.WebViewClient

/**
 * Keeps the agreement page's links inside its WebView.
 */
class ProtocolWebViewClient : WebViewClient()
