/*
 * An inquiry screen that builds an HTML page from string resources each time it resumes and shows
 * it in a WebView. The page holds one link to MAIL_ADDRESS_URL. The WebViewClient catches that
 * link and calls setInquiryMail, which opens a mail app with the recipient, subject and a body
 * filled with device and app details. decode turns the numeric character references in that body
 * resource into characters.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;

public class MenuInquiryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * A link target that serves only as a marker between the generated page and the client; it is
	 * never loaded.
	 */
	private static final String MAIL_ADDRESS_URL = "mail://mail/";

	WebView menuWebView;
	private WebViewClient mWebViewClient = new WebViewClient()
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// "mail://mail/"を使用
			if ( url.startsWith(MAIL_ADDRESS_URL) ) {
				setInquiryMail();
				return true; //trueでリンクをたどらないようにします
			}
			return false;
		}

	};

	public static final String PREFERENCE = "settings";
	public static final String PREF_KEY_LOCALIZE_SELECTED_LANG = "localize_selected_lang";
	public static final int PREF_DEFAULT_LOCALIZE_SELECT_JP = 0;
	public static final int PREF_DEFAULT_LOCALIZE_PHONE_SETTING = -1;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, MenuInquiryActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		return intent;
	}

	public static Intent createIntent(Context context, boolean isFromWeb, boolean doLoadNow) {
		Intent intent = new Intent(context, MenuInquiryActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("is_from_web", isFromWeb);
		intent.putExtra("extras_key_force_load_url", doLoadNow);
		return intent;
	}

	/**
	 * This overload always sets is_from_web to true and stores the String under the same key the
	 * boolean overload uses.
	 */
	public static Intent createIntent(Context context, final String doLoadNow) {
		Intent intent = new Intent(context, MenuInquiryActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("is_from_web", true);
		intent.putExtra("extras_key_force_load_url", doLoadNow);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		addAddress(getString(R.string.page_MenuInquiryActivity));
		inflateLayoutId = R.layout.menu_inquiry_webview;
		super.onCreate(savedInstanceState);

		menuWebView = (WebView) findViewById(R.id.webview);
		menuWebView.setWebViewClient(mWebViewClient);

		setActionBarTitle(getString(R.string.com_menu_6), null);
	}

	@Override
	protected void onResume(){
		super.onResume();

		// The page is built in onResume, so it is rebuilt and reloaded each time the activity
		// comes back to the front.
		String str_info;
		String str_info_2;
		String str_mail_address;
		String str_info_3;
		String str_info_4;
		StringBuffer sb = new StringBuffer();

		str_info = getString(R.string.content_inquiry_attention_1);
		str_info_2 = getString(R.string.content_inquiry_attention_2);
		str_mail_address = getString(R.string.content_inquiry_mailaddress);
		str_info_3 = getString(R.string.content_inquiry_attention_3);
		str_info_4 = getString(R.string.content_inquiry_attention_4);


		sb.append("<html>");
		sb.append("<head>");
		sb.append("<meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\">");
		sb.append("</head>");
		sb.append("<body>");
		sb.append(str_info);
		sb.append("<br><br>");
		sb.append(str_info_2);
		// Resource strings are inserted as they are, so any markup in them is rendered as HTML.
		sb.append("<br><span id=\"email\"><a href=\"" + MAIL_ADDRESS_URL + "\" >");
		sb.append(str_mail_address);
		sb.append("</a></span>");
		sb.append("<br><br>");
		sb.append(str_info_3);
		sb.append("<br>");
		sb.append(str_info_4);
		sb.append("</body></html>");

		// With an about:blank base URL, the link's href stays exactly the marker when
		// shouldOverrideUrlLoading receives it.
		menuWebView.loadDataWithBaseURL("about:blank", sb.toString(), "text/html", "UTF-8", null);
	}

	@Override
	protected void onDestroy() {
		if (menuWebView != null) {
			menuWebView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	private void setInquiryMail() {
		Intent mVIntent = new Intent();
		// ACTION_SENDTO with a mailto URI addresses the intent to mail apps.
		mVIntent.setAction(Intent.ACTION_SENDTO);
		mVIntent.setData(Uri.parse("mailto:" + getString(R.string.support_mail_address)));
		mVIntent.putExtra(
			Intent.EXTRA_SUBJECT,
			getString(R.string.support_mail_title, getString(R.string.app_name)));

		// Three newlines put blank lines above the details in the body. The support_mail_content
		// resource is formatted with brand, device, model, OS release, app version, edition name
		// and package, and then passed through decode.
		mVIntent.putExtra(
			Intent.EXTRA_TEXT,
			"\n\n\n" + decode(getString(R.string.support_mail_content, Build.BRAND, Build.DEVICE, Build.MODEL, Build.VERSION.RELEASE, getVersion(), getString(R.string.edition_name, getString(R.string.edition)), getPackageName())));

		startActivity(mVIntent);
	}

	/**
	 * Replaces numeric character references with the character itself. Pure digits are always read
	 * as decimal because the first alternative wins, e.g. "&#65;" becomes "A". A run containing
	 * hex letters is read as hex without an "x", e.g. "&#4a;" becomes "J".
	 */
	public static String decode(String str){
		Pattern p = Pattern.compile("&#(\\d+);|&#([\\da-fA-F]+);");
		Matcher m = p.matcher(str);
		StringBuffer sb = new StringBuffer();
		Character mess;
		while (m.find()) {
			if (m.group(1) != null) {
				// The cast keeps only the low 16 bits, so code points above 65535 do not come
				// through intact. A digit run too long for an int makes parseInt throw
				// NumberFormatException.
				mess = (char) Integer.parseInt(m.group(1));
			}
			else {
				mess = (char) Integer.parseInt(m.group(2), 16);
			}
			m.appendReplacement(sb, mess.toString());
		}
		// The text after the last reference is copied unchanged; a string with no references comes
		// back as it was.
		m.appendTail(sb);
		return sb.toString();
	}
}
