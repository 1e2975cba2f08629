/*
 * A WebViewClient that shows an optional ProgressBar when a page starts loading and hides it when
 * the page finishes or either onReceivedError variant fires. Visibility changes are posted through
 * the WebView. With no bar supplied, every callback only runs the superclass behaviour.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * WebViewClient implementation
 */
public class WebViewCallBack extends WebViewClient {

    private final ProgressBar progressBar;

    /**
     * 引数無しのコンストラクタ
     */
    public WebViewCallBack() {
        // With no bar, updateProgressVisibility returns at once, so this client adds nothing to
        // WebViewClient.
        this(null);
    }

    /**
     * コンストラクタ
     *
     * @param progressBar progress bar
     */
    public WebViewCallBack(final ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * show progressbar
     *
     * @param view webview(for post)
     */
    private void showProgress(final WebView view) {
        updateProgressVisibility(View.VISIBLE, view);
    }

    /**
     * hide progressbar
     *
     * @param view webview(for post)
     */
    private void hideProgress(final WebView view) {
        updateProgressVisibility(View.GONE, view);
    }

    /**
     * update visibility progressbar
     *
     * @param visibility specify view's visibility
     * @param view       webview(for post)
     */
    private void updateProgressVisibility(final int visibility, final WebView view) {
        if (progressBar == null) {
            return;
        }
        // Posting through the WebView applies the visibility change on that view's UI thread,
        // after the callback returns.
        view.post(() -> progressBar.setVisibility(visibility));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        showProgress(view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        hideProgress(view);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        hideProgress(view);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        hideProgress(view);
    }
}
