/*
 * Shows a web page in a JavaScript-enabled WebView, with the title and address taken from the
 * "webTitle" and "webUrl" extras. A loading dialog opens before the first load. On each page
 * finish it closes, and injected script removes the first element with class tophead. Every link
 * the page follows goes back through ServerSetting.apply and loads in the same view. The view is
 * paused, resumed and destroyed along with the activity.
 */
package com.torletor.readdog.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.widget.LoadingDialog;
import com.zhy.http.okhttp.ServerSetting;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private LoadingDialog loadingDialog;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(this);
        webView = findView(R.id.tencentWebView, false);
        webView.getSettings().setJavaScriptEnabled(true);
        findView(R.id.backHome, true);
        ((TextView) findViewById(R.id.titleView)).setText(getIntent().getStringExtra("webTitle"));
    }

    @Override
    public void initData() {
        loadingDialog.show();
        String webUrl = getIntent().getStringExtra("webUrl");
        webView.loadUrl(ServerSetting.apply(webUrl));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the rewritten URL keeps navigation inside this view
                // instead of letting the WebView load the original URL itself.
                view.loadUrl(ServerSetting.apply(url));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 移除页面顶部的 tophead 元素
                webView.loadUrl("javascript:var header=document.getElementsByClassName('tophead')[0];" +
                        "header.parentNode.removeChild(header);");
                // Runs on every page finish, including later navigations that never reopened the
                // dialog.
                loadingDialog.dismiss();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书有问题时不继续加载
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView when the activity ends.
        webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
