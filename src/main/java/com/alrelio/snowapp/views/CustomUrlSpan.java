/*
 * A clickable text span that opens its URL inside the app: each click builds a new WebView, loads
 * the URL into it and shows it in a dialog titled with the label, with a close button.
 */
package com.alrelio.snowapp.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrelio.snowapp.R;

/**
 * 文本中的超链接: 点击后在应用内的弹框中打开链接页面, 弹框标题为链接文字
 */
public class CustomUrlSpan extends ClickableSpan {

    private Context mContext;
    private String mUrl;
    private String mLabel;

    public CustomUrlSpan(Context context, String url, String label) {
        mContext = context;
        mUrl = url;
        mLabel = label;
    }

    @Override
    public void onClick(View widget) {
        WebView webView = new WebView(mContext);
        // Without a WebViewClient, links inside the page would be handed to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);
        new AlertDialog.Builder(mContext)
                .setTitle(mLabel)
                .setView(webView)
                .setPositiveButton(R.string.close, null)
                .show();
    }
}
