// Stand-in for WebViewJavascriptBridge's web view (not served): a plain WebView, no bridge.
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WVJBWebView extends WebView {
    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
