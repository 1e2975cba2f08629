/*
 * Shows a bundled HTML landing page in a WebView next to a banner that promotes another app.
 * onCreate reads the "mode" extra and fills the lp* fields from it, then loads the page and
 * colours the banner. onResume checks whether the promoted package has a launch intent. It uses
 * that check to choose the banner text and what a tap does. onDestroy stops and releases the
 * WebView.
 */
package jp.torlalor.sp.diary_free;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.WebViewCallBack;

public class LandingActivity extends AnalyticsTrackerActivity {

	private String mode = "";
	
	private ViewGroup banner;
	private ImageView bannerLogo;
	private TextView bannerText;
	private CharSequence lpText1;
	private CharSequence lpText2;
	
	private WebView landingWebView;
	private String lpPkg;
	private String lpUrl;
	private int lpBgColor;
	private Drawable lpLogo;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {

		// A missing intent, missing extras or a missing "mode" key all lead to the same "gtc"
		// fallback below, because TextUtils.isEmpty treats null and "" alike.
		mode = "";
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				mode = bundle.getString("mode");
			}
		}
		if(TextUtils.isEmpty(mode)){
			mode = "gtc";
		}

		// The page name is formatted with the resolved mode, so a call without extras is recorded
		// as the "gtc" page.
		addAddress(getString(R.string.page_LandingActivity, mode));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.landing);

		// These are the values used for any mode that is not "gtc": an empty URL, colour 0 (fully
		// transparent), no logo and empty banner texts.
		lpPkg = "";
		lpUrl = "";
		lpBgColor = 0;
		lpLogo = null;
		lpText1 = "";
		lpText2 = "";

		// The comparison ignores case, so "GTC" selects this content too.
		if("gtc".equalsIgnoreCase(mode)){
			lpPkg = "com.panasonictelecom.pttownappli";
			lpUrl = "file:///android_asset/gtc/index.html";
			lpBgColor = Color.rgb(255, 105, 180);
			lpLogo = getResources().getDrawable(R.drawable.logo_pttown);
			lpText1 = getText(R.string.banner_gtc_pttown_text1);
			lpText2 = getText(R.string.banner_gtc_pttown_text2);
		}

		
		landingWebView = (WebView)findViewById(R.id.webview);
		banner = (ViewGroup)findViewById(R.id.banner);
		bannerLogo = (ImageView)findViewById(R.id.banner_logo);
		bannerText = (TextView)findViewById(R.id.banner_text);
		landingWebView.getSettings().setJavaScriptEnabled(true);
		landingWebView.setWebViewClient(new WebViewCallBack());
		landingWebView.loadUrl(lpUrl);
		landingWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		banner.setBackgroundColor(lpBgColor);
		bannerLogo.setImageDrawable(lpLogo);

	}

	@Override
	protected void onResume(){
		super.onResume();
		
		// Launch the app if installed, otherwise open its store page
		final Intent pkgIntent = getPackageManager().getLaunchIntentForPackage(lpPkg);
		// The launch intent is looked up again on every resume. Installing or removing the package
		// while this screen is in the background therefore changes the banner the next time it
		// shows. Final copies are taken so the anonymous listener can use them, and each resume
		// replaces the previous listener.
		final String capturedPkg = lpPkg;
		final Intent capturedPkgIntent = pkgIntent;
		banner.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(capturedPkgIntent == null){
					Uri uri = Uri.parse("market://details?id="+capturedPkg);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(intent);
				}else{
					startActivity(capturedPkgIntent);
				}
			}
		});
		if(capturedPkgIntent == null){
			bannerText.setText(lpText1);
		}else{
			bannerText.setText(lpText2);
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The null check and reset make a second call do nothing. The clients are cleared before
		// destroy() so the WebView no longer holds them.
		if(landingWebView != null){
			landingWebView.stopLoading();
			landingWebView.setWebChromeClient(null);
			landingWebView.setWebViewClient(null);
			landingWebView.destroy();
			landingWebView = null;
		}
	}

}
