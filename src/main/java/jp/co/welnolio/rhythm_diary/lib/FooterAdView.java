/*
 * Adds no behaviour to WebView and only forwards each platform constructor to it unchanged, so it
 * can be created in code or inflated from XML like a plain WebView, including the one that takes
 * the privateBrowsing flag.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class FooterAdView extends WebView {
    public FooterAdView(Context context) {
        super(context);
    }

    public FooterAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FooterAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FooterAdView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }
}
