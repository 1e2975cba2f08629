/*
 * A WebView that adds account-related HTTP headers to page loads and keeps sending them when links
 * are followed within the same site. The common headers are read from Config on every load: a
 * session id for benefit-station users, and a subject id plus a purchase flag when the dir service
 * is enabled. The two-argument loadUrl records the merged headers and the page's host. The
 * WebViewClient wrapper installed by setWebViewClient then reloads in-site link clicks with those
 * headers, while the caller's client decides first and still receives page and error callbacks.
 * The single-argument loadUrl sends only the common headers and leaves the recorded host and
 * headers unchanged.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CustomWebView extends WebView {
    /**
     * These headers are re-sent on in-site link reloads and are replaced on each two-argument
     * loadUrl.
     */
    private Map<String, String> mergedHeaders = new HashMap(this.getCommonHeaders());
    /**
     * The host of the last two-argument load. It is null until then, and while it is null no link
     * gets the headers.
     */
    private String mHeaderHost;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Map<String, String> getCommonHeaders() {
        Map<String, String> h = new HashMap();
        if (Config.getInstance().isBenefitStationUser()) {
            // The value may be null if no sid was ever stored.
            h.put("x-param-sid", Config.getInstance().getBenefitStationParamSid());
        }

        if (Config.getInstance().isDirServiceEnabled()) {
            h.put("x-hearbit-sub", Config.getInstance().getDirServiceUserId());
            h.put("AD_PURCHASED", "2");
        }
        return h;
    }

    // Headers follow links within the site of the page last loaded with them (its host and the hosts
    // beside it, as sp. and diary. of one domain), and go to no other site.
    private boolean isHeaderHost(Uri target) {
        if (mHeaderHost == null || target == null || target.getHost() == null) {
            return false;
        }
        String host = target.getHost().toLowerCase(Locale.US);
        String site = mHeaderHost.toLowerCase(Locale.US);
        // The first label is dropped only when the host has two or more dots. For example,
        // sp.example.com becomes example.com, which then matches diary.example.com, while a
        // two-label host such as example.com is kept whole.
        if (site.indexOf('.') != site.lastIndexOf('.')) {
            site = site.substring(site.indexOf('.') + 1);
        }
        // The leading dot in the suffix test stops notexample.com from matching example.com.
        return host.equals(site) || host.endsWith("." + site);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHeaders) {
        Map<String, String> headers = new HashMap(this.getCommonHeaders());
        // Caller-supplied headers override common headers that have the same name.
        headers.putAll(additionalHeaders);
        this.mergedHeaders = headers;
        this.mHeaderHost = url != null ? Uri.parse(url).getHost() : null;
        super.loadUrl(url, headers);
    }

    @Override
    public void loadUrl(String url) {
        // The recorded host and mergedHeaders are not updated, so link handling still follows the
        // last two-argument load.
        Map<String, String> headers = this.getCommonHeaders();
        super.loadUrl(url, headers);
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        // Every forwarded callback dereferences client, so it must not be null. Callbacks not
        // overridden here keep the default WebViewClient behaviour.
        WebViewClient newClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The caller's client decides first, and a true result from it ends handling.
                if (client.shouldOverrideUrlLoading(view, request)) {
                    return true;
                } else if (!isHeaderHost(request.getUrl())) {
                    // For off-site links, returning false lets the WebView load them normally
                    // without the custom headers.
                    return false;
                } else {
                    // When view is this CustomWebView, the call goes through the two-argument
                    // loadUrl, which refreshes the common headers and moves the recorded host to
                    // the link's host.
                    view.loadUrl(request.getUrl().toString(), mergedHeaders);
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This String-based variant, used by older platform versions, follows the same
                // three-way rule and also rejects a null URL.
                if (client.shouldOverrideUrlLoading(view, url)) {
                    return true;
                } else if (url == null || !isHeaderHost(Uri.parse(url))) {
                    return false;
                } else {
                    view.loadUrl(url, mergedHeaders);
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                client.onPageStarted(view, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                client.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
        super.setWebViewClient(newClient);

    }
}
