/*
 * Shows the terms or privacy policy page in a WebView and keeps a private file copy of it for
 * offline use. onCreate reads the type from the intent and picks a server page path, a cache file
 * name and a title. setLocalHtmlCache then makes sure that file exists, seeding it from a
 * localized asset when it is missing. The page is loaded from the server. After a load with no
 * error, a background thread fetches the HTML again through HttpRequest and overwrites the file; a
 * load error instead shows the cached file through loadCachedPage. The loadURLError flag, shared
 * by onCreate and the WebView client, decides between these two paths.
 */
package jp.torlalor.sp.diary_free;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.HttpRequest;

/**
 * メニュー画面共通 ネットワークチェック判断を含む
 *
 */
public class MenuCachedActivity extends BaseActivity {
	/**
	 * Values stored under TYPE_NAME. onCreate maps each one to a title and a cache file, and every
	 * type except TYPE_AGREEMENT_PRINT also gets a server page path. The type is also passed to
	 * HttpRequest when the cache is refreshed.
	 */
	public static final int TYPE_AGREEMENT = 0;
	public static final int TYPE_POLICY = 1;
	public static final int TYPE_AGREEMENT_PRINT = 6;
	public static final String TYPE_NAME = "type_name";

	WebView menuWebView;
	/**
	 * Set when the WebView reports a load error; while it is true, onPageFinished does not start
	 * the cache refresh.
	 */
	private Boolean loadURLError = false;

    /**
     * Read from the intent in onCreate and applied in onCreateOptionsMenu.
     */
    private boolean mShowHomeButton = false;

    public static final String EXTRAS_KEY_SHOW_HOME_BUTTON = "extras_key_show_home_button";

	/**
	 * The overloads without showHomeButton default it to true. The boolean and String variants
	 * store different value types under the same "extras_key_force_load_url" key.
	 */
	public static Intent createIntent(Context context, int type, boolean doLoadNow) {
		return createIntent(context, type, doLoadNow, true);
	}

	public static Intent createIntent(Context context, int type, boolean doLoadNow, boolean showHomeButton) {
        Intent intent = new Intent(context, MenuCachedActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(TYPE_NAME, type);
        intent.putExtra("extras_key_force_load_url", doLoadNow);
        intent.putExtra(EXTRAS_KEY_SHOW_HOME_BUTTON, showHomeButton);
        return intent;
	}

	public static Intent createIntent(Context context, int type, String doLoadNow) {
		return createIntent(context, type, doLoadNow, true);
	}

	public static Intent createIntent(Context context, int type, String doLoadNow, boolean showHome) {
        Intent intent = new Intent(context, MenuCachedActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(TYPE_NAME, type);
        intent.putExtra("extras_key_force_load_url", doLoadNow);
        intent.putExtra(EXTRAS_KEY_SHOW_HOME_BUTTON, showHome);
        return intent;
	}

	public static final String PREFERENCE = "settings";
	public static final String PREF_KEY_LOCALIZE_SELECTED_LANG = "localize_selected_lang";
	public static final int PREF_DEFAULT_LOCALIZE_SELECT_JP = 0;
	public static final int PREF_DEFAULT_LOCALIZE_PHONE_SETTING = -1;

	public static final String LANG_JA = "ja";
	public static final String LANG_EN = "en";
	public static final String LANG_ZH = "zh";
	public static final String LANG_KO = "ko";

	class OpenData {
		int title;
		String file;
		OpenData(int title, String file) {
			this.title = title;
			this.file = file;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned ahead of super.onCreate so the value is already set while the base class's
		// onCreate runs.
		inflateLayoutId = R.layout.menu_webview;
		super.onCreate(savedInstanceState);

		loadURLError = false;

		Bundle extras = getIntent().getExtras();
		// An intent with no extras carries no type to show, so the screen closes at once.
		if (extras == null) {
			finish();
			return;
		}

        mShowHomeButton = getIntent().getBooleanExtra(MenuCachedActivity.EXTRAS_KEY_SHOW_HOME_BUTTON, false);

		// A missing type falls back to TYPE_POLICY. An unknown type leaves url and filename empty
		// and sets no title.
		int type = extras.getInt(TYPE_NAME, TYPE_POLICY);

		String url = "";
		String filename = "";
		// Captured as finals so the background refresh thread can pass them to HttpRequest.
		final String version = getVersion();
		final String language = getAppLanguage();

		// type別の設定
		switch (type) {
		case TYPE_AGREEMENT:
			addAddress(getString(R.string.page_MenuCachedActivity_terms));
			url = "terms/free";
			filename = "agreement.html";
			break;

		case TYPE_AGREEMENT_PRINT:
			addAddress(getString(R.string.page_MenuCachedActivity_terms_print));
			filename = "agreement_print.html";
			break;

		case TYPE_POLICY:
			addAddress(getString(R.string.page_MenuCachedActivity_policy));
			url = "policy/index";
			filename = "policy.html";
			break;

		default:
			break;
		}

		// Runs before any load, so a cached copy exists if a load error falls back to it.
		setLocalHtmlCache(filename);

		menuWebView = (WebView) findViewById(R.id.webview);

		WebSettings web = menuWebView.getSettings();
		web.setJavaScriptEnabled(true);

		final String fileName = filename;
		final int type_name = type;
		menuWebView.setWebViewClient(new WebViewClient() {

			// Holds the dialog opened by the latest onPageStarted; every page start opens a new
			// one.
			ProgressDialog dialog_;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The dialog is indeterminate and cannot be cancelled, so it stays up until
				// onPageFinished or onReceivedError dismisses it.
				dialog_ = ProgressDialog.show(
					view.getContext(),
					null,
					view.getContext().getString(R.string.com_menu_loading),
					true,
					false
				);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if(dialog_ != null && dialog_.isShowing()){
					dialog_.dismiss();
				}
				// The cache is refreshed only after a load with no error. The HTML is fetched
				// again through HttpRequest rather than read from the WebView, and this runs on
				// its own thread because it is network work.
				if (loadURLError == false) {
					new Thread() {
						public void run() {
							final String html = (new HttpRequest()).getHtmlString(type_name, version, language);
							// A null fetch leaves the existing cache file as it was.
							if (html == null)
								return;

							try {
								// MODE_PRIVATE replaces the file's contents. Write failures are
								// ignored.
								FileOutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE);
								try {
									out.write(html.getBytes());
								} finally {
									out.close();
								}
							} catch (IOException e) {
								;
							}
						}
					}.start();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error is marked before the fallback, so the onPageFinished that follows
				// skips the cache refresh.
				loadURLError = true;
				dialog_.dismiss();

				loadCachedPage(fileName);
			}

			// アドオンドメイン以外では外部ブラウザー起動
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				// A URL whose host is not in WebAllowedDomains goes to an external app, and
				// returning true keeps the WebView from loading it. Allowed hosts, and URLs with
				// no host, stay in the WebView.
				if (MenuCachedActivity.this.shouldOpenExternally(url)) {
					MenuCachedActivity.this.openInBrowser(view.getContext(), url);
					return true;
				}
				return false;
			}
		});

		// For example, with type TYPE_POLICY and language "en" this loads base +
		// "page/appli/policy/index.en?ver=…&lang=en&pkg=…". A type without a page path shows its
		// cached file.
		if (url.isEmpty()) {
			loadCachedPage(fileName);
		} else {
			menuWebView.loadUrl(BaseActivity.getBaseUrl() + "page/appli/" + url + "." + getAppLanguage()
				+ "?ver=" + getVersion()
				+ "&lang=" + getAppLanguage()
				+ "&pkg=" + getPackageName());
		}

		menuWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		switch (type) {
		case TYPE_AGREEMENT:
			setActionBarTitle(getString(R.string.com_agreement), null);
			break;

		case TYPE_AGREEMENT_PRINT:
			setActionBarTitle(getString(R.string.com_agreement), null);
			break;

		case TYPE_POLICY:
			setActionBarTitle(getString(R.string.com_policy), null);
			break;

		default:
			break;
		}
	}

	/** Shows the cached copy of the page from app-private storage; nothing is loaded when it cannot be read. */
	private void loadCachedPage(String fileName) {
		try {
			FileInputStream in = openFileInput(fileName);
			byte[] bytes;
			try {
				// The buffer is sized by available() and filled by a single read.
				bytes = new byte[in.available()];
				in.read(bytes);
			} finally {
				in.close();
			}
			// The bytes are decoded with the platform default charset.
			String readString = new String(bytes);
			Log.v("readString", readString);

			// The about:blank base URL means relative links in the cached HTML do not resolve
			// against the server.
			menuWebView.loadDataWithBaseURL("about:blank", readString, "text/html", "UTF-8", null);
		} catch (IOException e) {
			;
		}
	}

	/**
	 * If the cache file opens, the method returns and nothing else happens. Otherwise the asset
	 * copy is read line by line and written out as the first cache. For example, with language
	 * "en" and "policy.html" it opens asset "en/policy.html"; for Japanese the prefix is empty and
	 * it tries "/policy.html". If opening the language path fails, it falls back to plain
	 * "policy.html".
	 */
	void setLocalHtmlCache(String fileName) {
		// キャッシュ読み込み
		try {
			FileInputStream fis_ = openFileInput(fileName);
			Log.d("setLocalHtmlCache", fis_.toString());
			fis_.close();
			return;
		} catch (IOException e) {
			;
		}

		// キャッシュ失敗時はアセットHTMLを読み込み
		String assets = getAppLanguage();
		if(assets.equals(LANG_JA)) {
			assets = "";
		}
		InputStream is = null;
		BufferedReader reader = null;
		StringBuffer buf = new StringBuffer();
		try {
			// 言語アセットHTMLを取得
			try {
				is = getAssets().open(assets + "/" + fileName);
			} catch(Exception e) {
				is = getAssets().open(fileName);
			}

			reader = new BufferedReader(new InputStreamReader(is));
			String str;
			// Lines are rejoined with "\n", so the text always ends with a newline.
			while ((str = reader.readLine()) != null) {
				buf.append(str).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the reader also closes the stream it wraps, so the stream is closed
				// directly only when no reader was made.
				if (reader != null) {
					reader.close();
				} else if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				;
			}
		}

		Spannable linkableText = new SpannableString(buf.toString());
		Linkify.addLinks(linkableText, Linkify.EMAIL_ADDRESSES);

		// If the asset could not be read, buf is empty and an empty cache file is written.
		try {
			FileOutputStream fos_ = openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				fos_.write(buf.toString().getBytes());
			} finally {
				fos_.close();
			}
		} catch (IOException e) {
			;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

        MenuItem homeMenu = menu.findItem(R.id.com_menu_actionbar_home);
        if (homeMenu != null) {
            // The home item stays hidden unless the intent asked for it.
            homeMenu.setVisible(mShowHomeButton);
        }

		return true;
	}

	@Override
	protected void onDestroy() {
		if (menuWebView != null) {
			// The WebView is destroyed so its resources are released when the activity ends.
			menuWebView.destroy();
		}
		super.onDestroy();
	}

	private boolean shouldOpenExternally(final String url) {
		// Empty URLs, and URLs with no host such as mailto: links, stay in the WebView.
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		final Uri uri = Uri.parse(url);
		final String host = uri.getHost();
		if (TextUtils.isEmpty(host)) {
			return false;
		}

		return !WebAllowedDomains.isAllowedHost(host);
	}

	private void openInBrowser(final Context context, final String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		} catch (Exception e) {
			// Any exception, such as no app being able to handle the URL, is logged, and
			// shouldOverrideUrlLoading has still returned true.
			Log.w("MenuCachedActivity", "Failed to open url in browser: " + url, e);
		}
	}
}
