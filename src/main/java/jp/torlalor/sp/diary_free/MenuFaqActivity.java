/*
 * Shows the FAQ page from the server in a WebView. The advertising ID is sent as an extra "ADID"
 * request header, and WebViewCallBack drives the progress bar. The URL carries the app language,
 * version and package name.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.HashMap;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.WebViewCallBack;

public class MenuFaqActivity extends BaseActivity {
	WebView menuWebView;

	public static final String PREFERENCE = "settings";
	public static final String PREF_KEY_LOCALIZE_SELECTED_LANG = "localize_selected_lang";
	public static final int PREF_DEFAULT_LOCALIZE_SELECT_JP = 0;
	public static final int PREF_DEFAULT_LOCALIZE_PHONE_SETTING = -1;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, MenuFaqActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The address and the layout id are set before super.onCreate runs.
		addAddress(getString(R.string.page_MenuFaqActivity));
		inflateLayoutId = R.layout.menu_webview_link;
		super.onCreate(savedInstanceState);

		HashMap<String, String> map = new HashMap<String, String>();
		// When no advertising ID is available, the header is still sent, with an empty value.
		map.put("ADID", getAdvertisingID() != null ? getAdvertisingID() : "");

		menuWebView = (WebView) findViewById(R.id.webview);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
		// Passing true also clears disk files, so content cached earlier is not reused.
		menuWebView.clearCache(true);

		WebSettings settings = menuWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		menuWebView.setWebViewClient(new WebViewCallBack(progressBar));

		menuWebView.loadUrl(BaseActivity.getBaseUrl() + "page/appli/faq/free." + getAppLanguage()
            + "?ver=" + getVersion()
            + "&lang=" + getAppLanguage()
            + "&pkg=" + getPackageName(), map);

		menuWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		setActionBarTitle(getString(R.string.com_menu_2), null);
	}

	@Override
	protected void onDestroy() {
		if (menuWebView != null) {
			// The WebView is destroyed before the base class tears down the activity.
			menuWebView.destroy();
		}
		super.onDestroy();
	}
}
