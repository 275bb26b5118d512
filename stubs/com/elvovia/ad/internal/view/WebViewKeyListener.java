// Stand-in for the video ad SDK's key handling in its web dialog: back goes back in the page, or
// closes the dialog when there is no page to go back to.
package com.elvovia.ad.internal.view;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public class WebViewKeyListener implements View.OnKeyListener {
    private final WebViewDialogFragment dialogFragment;
    private final WebView webView;

    public WebViewKeyListener(WebViewDialogFragment dialogFragment, WebView webView) {
        this.dialogFragment = dialogFragment;
        this.webView = webView;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            dialogFragment.dismiss();
        }
        return true;
    }
}
