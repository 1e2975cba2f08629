package jp.torlalor.sp.diary_free;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.welnolio.rhythm_diary.lib.ApiConnection;
import jp.co.welnolio.rhythm_diary.lib.Application;
import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.Config;
import jp.co.welnolio.rhythm_diary.lib.CustomWebView;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MonthlyBelling;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ニュース・イベントの Web ページを表示するための Activity.
 * 
 */
public class NewsEventActivity extends BaseActivity {
	/**
	 * Intent extra keys. A title replaces the action bar title and skips recording the last-news
	 * time; a force-load URL replaces the default column page; the close flag makes Back finish
	 * instead of quitting.
	 */
	public static final String EXTRAS_KEY_TITLE = "extras_key_title";
	public static final String EXTRAS_KEY_FORCE_LOAD_URL = "extras_key_force_load_url";
	public static final String EXTRAS_KEY_CLOSE = "extras_key_close";

	/**
	 * Holds epoch milliseconds written in onCreate whenever the activity opens without a title
	 * extra.
	 */
	public static final String PREF_KEY_LAST_NEWS_DATE = "last_news_date";

	/**
	 * Prefix that marks basic-service pages. A force-load URL starting with it is loaded only
	 * after the subscription inventory update, with query parameters appended.
	 */
	private static final String WEB_URL = "https://diary.kirei-r.jp/page/appli/basic_service/index.php";


	/**
	 * Request codes for the carrier register and cancel screens handled in onActivityResult.
	 * RESULT_BUY_OK and RESULT_RESTORE_OK are the register screen's result codes for a new
	 * purchase and a restored one.
	 */
	public static final int REQUEST_CODE_CARRIER_REGISTER = 20000;
	public static final int REQUEST_CODE_CARRIER_CANCEL = 20001;
	public static final int RESULT_RESTORE_OK = 20;
	public static final int RESULT_BUY_OK = 10;

	/**
	 * Dialog currently shown by showDialog; its OK button dismisses it and sets this field back to
	 * null.
	 */
	private Dialog mDialog;
	private MonthlyBelling mMonthlyBelling;

	private TextView mTabExcite;
	private TextView mTabEvent;
	private TextView mTabFeature;


	private SharedPreferences mPrefDefault;

	private WebView mWebView;
	private String mForceLoadUrl;
	/**
	 * Written only by JSHandler.setIframeLinkList. Any resource request whose URL starts with one
	 * of these prefixes is also handed to an ACTION_VIEW intent.
	 */
	private String[] mIframeLinkList;
	/**
	 * Header map built in onCreate, kept so onConfigurationChanged can reload with the same
	 * headers.
	 */
	private HashMap<String, String> mExtraHeaders;

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
	};

	/**
	 * Link navigation is delegated to processUrl. Resource requests are only observed here, never
	 * replaced.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return processUrl(view, url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Each request URL is compared against every prefix. A match starts an external
			// viewer, and returning null still lets the WebView fetch the resource itself.
			if (mIframeLinkList != null && mIframeLinkList.length > 0) {
				for (String item : mIframeLinkList) {
					if (url.startsWith(item)) {
						// 予め指定された配列に存在するURLの場合は、Intentで遷移させる
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}
	};

	/**
	 * Builds the intent for opening a given URL. With isClose false the close extra is left out,
	 * and onBackPressed reads that as false.
	 */
	public static Intent createIntent(Context context, String url, boolean isClose) {
		Intent intent = new Intent(context, NewsEventActivity.class);
		intent.putExtra(EXTRAS_KEY_FORCE_LOAD_URL, url);
		if(isClose) {
			intent.putExtra(EXTRAS_KEY_CLOSE, true);
		}
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		inflateLayoutId = R.layout.news_event;
		super.onCreate(savedInstanceState);

		mPrefDefault =
				PreferenceManager.getDefaultSharedPreferences(this);


		boolean isFirstCreation = false;

		// A new activity instance starts with mWebView null, so the WebView is created here with
		// JavaScript on, on the application context. isFirstCreation then selects the initial page
		// below.
		if (mWebView == null) {
			isFirstCreation = true;
			mWebView = new CustomWebView(this.getApplication());
			mWebView.getSettings().setJavaScriptEnabled(true);
			// アクセス可能コンテンツ
			mWebView.getSettings().setAllowContentAccess(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		}

		final HashMap<String, String> extraHeaders = new HashMap<String, String>();
		mExtraHeaders = extraHeaders;
		boolean isAppADPurchased = false;
		// getIabStatusAd is called before isAdClear reads the purchase flag, and
		// getHeaderValuePurchaseState turns that flag into the header value.
		getIabStatusAd();
		isAppADPurchased = isAdClear();
		extraHeaders.put("AD_PURCHASED", getHeaderValuePurchaseState(isAppADPurchased));
		// REGISTED_ID carries the stored regist_token when logged in and an empty string
		// otherwise, so the header is sent in both cases.
		boolean isLogin = isLogin(this);
		if (isLogin) {
			String registId = PreferenceManager.getDefaultSharedPreferences(this).getString("regist_token", "");
			extraHeaders.put("REGISTED_ID", registId);
		} else {
			extraHeaders.put("REGISTED_ID", "");
		}

		// benefit station ユーザは専用の月額商品で判定する
		if(Config.getInstance().isBenefitStationUser()) {
			mMonthlyBelling = new MonthlyBelling(this, "monthly_s");
		} else {
			mMonthlyBelling = new MonthlyBelling(this);
			
		}
		// Sent as "1" or "0" from the MonthlyBelling instance chosen just above.
		extraHeaders.put("SUBSCRIBER", this.mMonthlyBelling.isSubscriber() ? "1" : "0");

		final String adId = getAdvertisingID();
		// ADID falls back to an empty string when no advertising id is returned.
		extraHeaders.put("ADID", adId != null ? adId : "");


		// Benefitステーションユーザの場合はヘッダーを追加
		if(Config.getInstance().isBenefitStationUser()) {
			extraHeaders.put("x-param-sid", Config.getInstance().getBenefitStationParamSid());
		}

        // Sub id でのヘッダー追加
        if(Config.getInstance().isDirServiceEnabled()) {
            extraHeaders.put("x-hearbit-sub", Config.getInstance().getDirServiceUserId());
        }

		// The WebView is created in code, so it is attached to the layout's webviewroot container
		// here.
		ViewGroup root = (ViewGroup) this.findViewById(R.id.webviewroot);
		root.addView(mWebView);

		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);

		Intent intent = getIntent();
		mForceLoadUrl = intent.getStringExtra(EXTRAS_KEY_FORCE_LOAD_URL);

		// Page choice order: the force-load URL extra first, else the JSON payload URL or the
		// default column page. A VIEW intent further down can then override either with a second
		// load.
		if (mForceLoadUrl != null) {
            // Subscription state is refreshed first. On success the URL gets parameters from
            // buildAllSubscriptionsQueryParams; on error the unchanged URL loads. Both paths load
            // through runOnUiThread because WebView calls must run on the UI thread.
            if(mForceLoadUrl.startsWith(WEB_URL)) {
                mMonthlyBelling.updateInventory(new MonthlyBelling.OnUpdateInventoryListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess() {
                        mMonthlyBelling.buildAllSubscriptionsQueryParams(new Function1<List<Pair<String, String>>, Unit>() {
                            @Override
                            public Unit invoke(List<Pair<String, String>> pairs) {
                                final String loadUrl = buildUrl(mForceLoadUrl, pairs);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // mForceLoadUrl is replaced with the parameterised URL so
                                        // that a configuration change reloads the same parameters.
                                        mForceLoadUrl = loadUrl;
                                        Log.d("mForceLoadUrl", mForceLoadUrl);
                                        if (extraHeaders != null) {
                                            mWebView.loadUrl(mForceLoadUrl, extraHeaders);
                                        } else {
                                            mWebView.loadUrl(mForceLoadUrl);
                                        }
                                    }
                                });
                                return null;
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (extraHeaders != null) {
                                    mWebView.loadUrl(mForceLoadUrl, extraHeaders);
                                } else {
                                    mWebView.loadUrl(mForceLoadUrl);
                                }
                            }
                        });
                    }
                });
            } else {
                // A URL that comes from outside gets headers only when isServiceUrl accepts it.
                // For example, an https page on a subdomain of the service domain gets them, while
                // the same page over http does not.
                if (extraHeaders != null && isServiceUrl(mForceLoadUrl)) {
                    mWebView.loadUrl(mForceLoadUrl, extraHeaders);
                } else {
                    mWebView.loadUrl(mForceLoadUrl);
                }
            }
	
		} else {
			if (isFirstCreation) {
				// The default page is the base from getKireiUrl followed by the column_url format
				// filled with the stored uuid (null if none is stored) and 0.
				String columnUrl = getKireiUrl() + String.format(getResources().getString(R.string.column_url),
						mPrefDefault.getString("uuid", null), 0);

				boolean sendHeaders = true;
				Bundle data = getIntent().getExtras();
				// A JSON payload with an http or https url replaces the default page, and headers
				// then follow isServiceUrl. Malformed JSON is logged and the default page stays.
				if (data != null && data.containsKey("com.nifty.Data")) {
					String strData = data.getString("com.nifty.Data");
					try {
						JSONObject jsonData = new JSONObject(strData);
						if (jsonData.has("url") && isWebUrl(jsonData.getString("url"))) {
							columnUrl = jsonData.getString("url");
							sendHeaders = isServiceUrl(columnUrl);
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				if (sendHeaders) {
					mWebView.loadUrl(columnUrl, extraHeaders);
				} else {
					mWebView.loadUrl(columnUrl);
				}
			} else {
				// Otherwise the current page is reloaded with the freshly built headers.
				mWebView.loadUrl(mWebView.getUrl(), extraHeaders);
			}
		}

		// Only launches without a title extra store the current time under
		// PREF_KEY_LAST_NEWS_DATE; titled pages leave the stored value unchanged.
		if(getIntent().getStringExtra(EXTRAS_KEY_TITLE) != null){
			setActionBarTitle(getIntent().getStringExtra(EXTRAS_KEY_TITLE), null);
		} else {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putLong(PREF_KEY_LAST_NEWS_DATE, new Date().getTime());
			editor.commit();
		}

		Intent currentIntent = getIntent();
		String action = currentIntent.getAction();
		// A VIEW intent loads a second page after the one chosen above. A web url query parameter
		// wins; otherwise the whole URI string is matched against the fixed menu links, and an
		// unmatched URI leaves the earlier page showing.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = currentIntent.getData();
			if (uri != null) {
				String url = uri.getQueryParameter("url");

				if (url != null && isWebUrl(url)) {
					mForceLoadUrl = url;

					if (isServiceUrl(mForceLoadUrl)) {
						mWebView.loadUrl(mForceLoadUrl, extraHeaders);
					} else {
						mWebView.loadUrl(mForceLoadUrl);
					}
				} else {
					// 独自の軽いフォーマットで表示するページを指定
					switch (uri.toString()) {
						case "rhythm://menu/self_check":
							mForceLoadUrl = "https://sp.kirei-r.jp/diary_kirei/diagnosis/";

							mWebView.loadUrl(mForceLoadUrl, extraHeaders);
							setActionBarTitle(getString(R.string.title_self_check), null);
							break;
						case "rhythm://menu/online":
							mForceLoadUrl = "https://diary.kirei-r.jp/web/adpage/curon/";

							mWebView.loadUrl(mForceLoadUrl, extraHeaders);
							setActionBarTitle(((Application) getApplication()).GetMenuOnlineMedicalCare(), null);
							break;
						case "rhythm://menu/point":
							mForceLoadUrl = "https://diary.kirei-r.jp/web/adpage/skyflag/index_a.html";

							mWebView.loadUrl(mForceLoadUrl, extraHeaders);

							setActionBarTitle(((Application) getApplication()).GetMenuPointReward(), null);
							break;
						case "rhythm://menu/partner":
							// For subscribers (sIsMonthlyAmount, set outside this class) no page
							// is loaded here; they go through the register or login chain.
							// Everyone else gets the partner page with headers.
							if(sIsMonthlyAmount) {
								BackupManager bmgr = new BackupManager(this);
								String loginId = bmgr.getPartnerShareLoginId();
								if(loginId.isEmpty()) {
									// まだ登録されていないので登録する
									mPartnerShareRegistCount = 0;
									getApiConnection().registLoginUser(mPartnerShareRegistListener);
								} else {
									// すでに登録されているのでログインする
									getApiConnection().loginUser(mPartnerShareLoginListener);									
								}
							} else {
								mForceLoadUrl = "https://diary.kirei-r.jp/page/appli/basic_service/index.php?type=partner";
								mWebView.loadUrl(mForceLoadUrl, extraHeaders);
								setActionBarTitle(getString(R.string.title_partner_share), null);
							}
							break;
					}
				}
			}
		}
	}

	/** Only web pages open from a link or a notification: other schemes (javascript:, file:, content:) are not loaded. */
	private static boolean isWebUrl(String url) {
		// The scheme comparison ignores case. A string without a scheme parses to a null scheme
		// and is rejected.
		String scheme = Uri.parse(url).getScheme();
		return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
	}

	/**
	 * Accepts only https URLs whose host equals the service domain or ends with a dot followed by
	 * it, so a host that just ends in the same letters without the dot is refused. The host is
	 * lowercased with Locale.US first, so case does not matter.
	 */
	private static boolean isServiceUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (host == null || !"https".equalsIgnoreCase(uri.getScheme())) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("kirei-r.jp") || host.endsWith(".kirei-r.jp");
	}

	/**
	 * Appends each pair in list order, then os and a fixed ver value, keeping any existing query.
	 * For example, ?type=seiri with one pair (a, b) becomes ?type=seiri&a=b&os=android&ver=4.15.3,
	 * with values percent-encoded by the builder.
	 */
	private static String buildUrl(String original, List<Pair<String, String>> params) {
	    Uri.Builder buildUpon = Uri.parse(original).buildUpon();
	    for(Pair<String, String> param : params) {
	    	buildUpon.appendQueryParameter(param.getFirst(), param.getSecond());
	    }
	    buildUpon.appendQueryParameter("os", "android");
	    buildUpon.appendQueryParameter("ver", "4.15.3");
	    return buildUpon.build().toString();
	}

	/**
	 * Counts registration attempts in the current partner flow; onCreate sets it to 0 before the
	 * first call.
	 */
	private int mPartnerShareRegistCount = 0;
	private ApiConnection.OnConnectionTaskResultListener mPartnerShareRegistListener = new ApiConnection.OnConnectionTaskResultListener() {

			@Override
			public void onResult(boolean success, JSONObject response) {
				mPartnerShareRegistCount += 1;
				if(success) {
					// 登録できたのでログインする
					getApiConnection().loginUser(mPartnerShareLoginListener);
				} else {
					// After the third failure, the response's error text is shown if there is one.
					// Before that, registration is retried with this same listener: failures on
					// attempts 1 and 2 retry, and attempt 3 stops.
					if(mPartnerShareRegistCount >= 3) {
						if(response != null && response.has("error")) {
							try {
								showDialog(response.getString("error"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						getApiConnection().registLoginUser(mPartnerShareRegistListener);
					}
				}
			}
	};

	/**
	 * After a successful login, partner share data is fetched, and PartnerShareActivity opens only
	 * if that fetch also succeeds. A failure shows the response's error field when present; a
	 * failure without one shows nothing.
	 */
	private ApiConnection.OnConnectionTaskResultListener mPartnerShareLoginListener = new ApiConnection.OnConnectionTaskResultListener() {

		@Override
		public void onResult(boolean success, JSONObject response) {
			if(success) {
				// ログインできたのでパートナーシェア情報を取得する
				getApiConnection().getPartnerShare(new ApiConnection.OnConnectionTaskResultListener() {

					@Override
					public
					void onResult(boolean success, JSONObject response) {
						if(success) {
							// 遷移
							startActivity(PartnerShareActivity.createIntent(NewsEventActivity.this));
						} else {
							if(response != null && response.has("error")) {
								try {
									showDialog(response.getString("error"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			} else {
				if(response != null && response.has("error")) {
					try {
						showDialog(response.getString("error"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
};

	/**
	 * Reuses the backup dialog layout with its header and cancel button hidden and DesignParam
	 * colours applied, so only the message and the OK button remain.
	 */
	protected void showDialog(String message) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogMessageView = inflater.inflate(R.layout.dialog_backup_write_auto, null);

		View header = dialogMessageView.findViewById(R.id.header);
		header.setVisibility(View.GONE);

		TextView messageView = (TextView) dialogMessageView.findViewById(R.id.message);

		TextView strTitleMain = (TextView) dialogMessageView.findViewById(R.id.str_title_main);

		Button buttonOk = (Button) dialogMessageView.findViewById(R.id.button_ok);

		Button buttonCancel = (Button) dialogMessageView.findViewById(R.id.button_back);
		buttonCancel.setVisibility(View.GONE);;

		DesignParam pDesignParam = DesignParam.getInstance(this);

		header.setBackgroundColor(pDesignParam.loadActionbarColor());
		strTitleMain.setTextColor(pDesignParam.loadActionbarTextColor());
		buttonOk.setTextColor(pDesignParam.loadButtonTextColor());
		setBackgroundDrawable(buttonOk, pDesignParam.loadPopupButton());

		messageView.setText(message);

		buttonOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing the field here means a later showDialog call simply creates and stores
				// a new dialog.
				mDialog.dismiss();
				mDialog = null;
			}
		});

		mDialog = new Dialog(this, R.style.Theme_ConfirmDialog);
		mDialog.setContentView(dialogMessageView);

		mDialog.show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// WebView.onResume and onPause are called through reflection. Any failure is only logged,
		// so the page keeps running.
		try {
			Method method = WebView.class.getMethod("onResume", new Class[0]);
			method.invoke(mWebView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			Method method = WebView.class.getMethod("onPause", new Class[0]);
			method.invoke(mWebView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Without a force-load URL the page is just reloaded. Otherwise each &rf= followed by one
		// digit is removed first, e.g. ?a=1&rf=3&b=2 becomes ?a=1&b=2, and headers go only to URLs
		// that isServiceUrl accepts.
		if (mForceLoadUrl == null) {
			mWebView.reload();
		} else {
			mForceLoadUrl = mForceLoadUrl.replaceAll("&rf=[0-9]", "");
			if (mExtraHeaders != null && isServiceUrl(mForceLoadUrl)) {
				mWebView.loadUrl(mForceLoadUrl, mExtraHeaders);
			} else {
				mWebView.loadUrl(mForceLoadUrl);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back steps through WebView history unless the current URL ends in "_/". Past that point,
		// the close extra decides between finish and checkAndQuitApplication.
		if (mWebView.canGoBack() && !mWebView.getUrl().endsWith("_/")) {
			mWebView.goBack();
		} else if (getIntent().getBooleanExtra(EXTRAS_KEY_CLOSE, false)) {
			// A page opened to be closed (createIntent's isClose) goes back to the screen that opened it.
			finish();
		} else {
			checkAndQuitApplication();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A purchase or restore from the register screen stores temporary partner data and shows a
		// dialog whose dismissal opens a menu through mRegistListener. Other results for this
		// request do nothing, and this branch does not call super.
		if(requestCode == REQUEST_CODE_CARRIER_REGISTER) {
			if(resultCode == RESULT_BUY_OK) {
				getApiConnection().registPartnerShareTempData();
				showDialog(getString(R.string.monthly_belling_enabled), mRegistListener);
			} else if(resultCode == RESULT_RESTORE_OK) {
				getApiConnection().registPartnerShareTempData();
				showDialog(getString(R.string.monthly_belling_already_regist), mRegistListener);
			}
		} else if(requestCode == REQUEST_CODE_CARRIER_CANCEL) {
			// A successful cancel deletes partner share data only when a partner login id has been
			// stored.
			if(resultCode == RESULT_OK) {
				BackupManager bmgr  = new BackupManager(this);
				String partnerShareLoginId = bmgr.getPartnerShareLoginId();
				if(partnerShareLoginId.isEmpty()) {	
					// 何もしない
				} else {
					getApiConnection().deletePartnerShare();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Chooses the menu by exact equality with mForceLoadUrl. Any other value, null included, opens
	 * the self-check menu.
	 */
	private DialogInterface.OnDismissListener mRegistListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// 表示していたページの種別に対応するメニューを開く
			if(("https://diary.kirei-r.jp/page/appli/basic_service/index.php?type=seiri").equals(mForceLoadUrl)) {
				showMenuDialog(R.id.global_menu_seiri);
			} else if(("https://diary.kirei-r.jp/page/appli/basic_service/index.php?type=taion").equals(mForceLoadUrl)) {
				showMenuDialog(R.id.global_menu_taion);
			} else if(("https://diary.kirei-r.jp/page/appli/basic_service/index.php?type=partner").equals(mForceLoadUrl)) {
				showMenuDialog(R.id.global_menu_partner_share);
			} else if(("https://diary.kirei-r.jp/page/appli/basic_service/index.php").equals(mForceLoadUrl)) {
				showMenuDialog(R.id.global_menu_premium);
			} else {
				showMenuDialog(R.id.global_menu_self_check);
			}
		}

	};

	/**
	 * Stores the array exactly as given, replacing the previous list. A null or empty array turns
	 * off the external-open check in shouldInterceptRequest.
	 */
	private class JSHandler {
		@JavascriptInterface
		public void setIframeLinkList(String[] iframeUrls) {
			mIframeLinkList = iframeUrls;
		}
	}

}
