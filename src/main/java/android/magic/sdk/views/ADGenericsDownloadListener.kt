/*
 * WebView DownloadListener whose onDownloadStart returns at once, so no download it is given
 * starts and none of its arguments are read.
 */
package android.magic.sdk.views

import android.webkit.DownloadListener

internal object ADGenericsDownloadListener : DownloadListener {

    override fun onDownloadStart(url: String?, userAgent: String?,
                                 contentDisposition: String?, mimeType: String?, contentLength: Long) {
        // Downloads are ignored
    }

}
