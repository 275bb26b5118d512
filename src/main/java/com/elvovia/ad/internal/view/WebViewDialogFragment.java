/*
 * Shows a URL in a full-screen, translucent, untitled dialog holding a WebView with JavaScript on.
 * The URL comes from the fragment arguments under URL_KEY; without arguments the view stays blank.
 * Key events go to WebViewKeyListener, given this fragment and the view.
 */
package com.elvovia.ad.internal.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewDialogFragment extends DialogFragment {
    public static final String TAG = "com.elvovia.ad.internal.view.h";
    public static final String URL_KEY = WebViewDialogFragment.class.getName() + "bundle.key.url";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // A default WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setOnKeyListener(new WebViewKeyListener(this, webView));

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String url = bundle.getString(URL_KEY);
            webView.loadUrl(url);
        }

        // Make the window fullscreen, and do not show the default themed title bar.
        Dialog result = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        result.setContentView(webView);
        return result;
    }
}
