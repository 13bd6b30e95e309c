/*
 * Bridge object that a WebView can expose to page scripts; each postMessage call from the page
 * only writes its text to the verbose log under the Constraints tag.
 */
package br.com.pelveren.influxdigitalbooks.ui.pages.interfaces;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        Log.v("Constraints", "message ----" + message);
    }
}
