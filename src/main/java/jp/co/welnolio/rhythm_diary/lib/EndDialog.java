/*
 * Exit dialog whose title, text, image and link button come from a JSON file on the server, with
 * one entry per language. requestShowData fetches that JSON in the background and stores the
 * parsed result in a static field that all dialogs share. Each language entry then downloads its
 * own image on its own thread. When the view is built, the entry for the app language is shown
 * only if its image has arrived; otherwise the layout keeps its defaults. Each button press
 * reports to the listeners before the dialog is dismissed, and the back key reports as the close
 * action.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import jp.torlalor.sp.diary_free.R;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class EndDialog extends DialogFragment implements View.OnClickListener {

	private static class ShowDataItem {
		public String title;
		public String text;
		public String linkButton;
		public String linkUrl;
		/**
		 * Written by the download thread and read on the UI thread, hence volatile. It stays null
		 * until the download completes, and is null after a failure.
		 */
		public volatile Drawable image;

		public ShowDataItem(JSONObject data) {
			title = data.optString("title");
			text = data.optString("text");
			linkUrl = data.optString("link-url");
			linkButton = data.optString("link-button");

			// The image address may be relative to the folder of the JSON file.
			String strImageUrl = makeAbsoluteUrl(URL_BASE, data.optString("image-url"));

			// Each item fetches its image on a new thread as soon as it is built, so an item can
			// exist without an image for a while.
			new Thread() {
				@Override
				public void run() {
					InputStream getImage = null;
					try {
						getImage = (InputStream)new URL(strImageUrl).getContent();
						image = Drawable.createFromStream(getImage, "image");

					} catch (Exception e) {
						e.printStackTrace();
						image = null;

					} finally {
						try {
							if (getImage != null) {
								getImage.close();
							}
						} catch (IOException e) {
						}
					}
				}
			}.start();

		}

		public boolean isValid() {
			// The image is the part that changes over time: an item becomes valid only once its
			// download has finished.
			return text != null && linkButton != null && image != null;
		}
	}

	private static class ShowDataList {
		public HashMap<String, ShowDataItem> showDatas;

		public ShowDataList(JSONObject data) {
			showDatas = new HashMap<String, ShowDataItem>();
			putItem("ja", data.optJSONObject("ja"));
			putItem("ko", data.optJSONObject("ko"));
			// The server's "zh-Hans" entry is stored under "zh", the key that getLocalizeItem
			// looks up by app language.
			putItem("zh", data.optJSONObject("zh-Hans"));  // 中国語簡体
			putItem("en", data.optJSONObject("en"));
		}

		private void putItem(String key, JSONObject item) {
			if (item != null) {
				showDatas.put(key, new ShowDataItem(item));
			}
		}

		public ShowDataItem getLocalizeItem(Context context) {
			String language = LocalizeSettingManager.getAppLanguage(context);
			// Returns null when the JSON has no entry for the current language; onCreateView then
			// leaves the defaults.
			return showDatas.get(language);
		}
	}

	/**
	 * 表示するデータ
	 */
	private static ShowDataList mShowData = null;

	private static String makeAbsoluteUrl(String originUrl, String relativeUrl) {

		if (relativeUrl.startsWith("http")) {
			// 相対指定でなかったらそのまま
			return relativeUrl;
		}

		// 親ディレクトリ
		int index = originUrl.lastIndexOf('/');
		// The parent keeps everything up to and including the last slash, and a leading slash on
		// the relative part is dropped. An origin ending in page/enddialog/enddialog.json with
		// "/img/a.png" gives page/enddialog/img/a.png.
		String parent = originUrl.substring(0, index + 1);

		// 相対ディレクトリ
		if (relativeUrl.startsWith("/")) {
			relativeUrl = relativeUrl.substring(1);
		}

		return parent + relativeUrl;
	}

	public interface OnButtonClickListener {
		void onButtonEnd(EndDialog dialog);
		void onButtonLink(EndDialog dialog, String url);
	}

	public interface OnCancelListener {
		void onCancel(EndDialog dialog);
	}

	private static class ConnectionTask extends AsyncTask<Object, Integer, Object[]> {
		@Override
		protected Object[] doInBackground(Object... params) {
			// The parameters are the URL, an optional request body and a tag; requestShowData
			// passes only the URL.
			String url = (String)params[0];
			byte[] input = (byte[])params[1];
			String actionTag = (String)params[2];

			byte[] content = null;
			try {
				Request request = null;
				Request.Builder builder = new Request.Builder().url(url);
				// No body means GET; a body makes the request a POST.
				if (input == null) {
					request = builder.get().build();
				} else {
					request = builder.post(RequestBody.create(input)).build();
				}
				Response response = Application.getHttpClient(0).newCall(request).execute();
				content = response.body().bytes();
			} catch (Exception e) {
				e.printStackTrace();
				content = null;
			}

			// Any network failure leaves content null, and onPostExecute then skips the result.
			Object[] result = { content, actionTag };
			return result;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			if (result[0] == null) {
				return;
			}

			try {
				// Runs on the UI thread. A successful parse replaces the shared data, and a parse
				// error keeps whatever was loaded before.
				JSONObject json = new JSONObject(new String((byte[])result[0]));
				mShowData = new ShowDataList(json);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Address of the JSON, and also the origin against which relative image addresses are
	 * resolved.
	 */
	private static final String URL_BASE = BaseActivity.getBaseUrl() + "page/enddialog/enddialog.json";

	public static EndDialog newInstance(OnButtonClickListener listener) {
		EndDialog dialog = new EndDialog();
		dialog.setOnButtonClickListener(listener);

		return dialog;
	}

	public static void requestShowData() {
		// Call this before showing the dialog; a dialog built before the response arrives shows
		// the layout defaults.
		new ConnectionTask().execute(URL_BASE, null, null);
	}

	/**
	 * コンストラクタ
	 */
	public EndDialog() {
		super();
	}

	private OnButtonClickListener mButtonClickListener = null;
	private OnCancelListener mCancelListener = null;

	private String mLink;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The no-title feature is requested before any content is set, as Window requires.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Inflates with a themed context so the layout takes on that style.
		inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.NumberPickerTheme_Light));
		View view = inflater.inflate(R.layout.dialog_end, null);

		view.findViewById(R.id.end_dialog_btn_link).setOnClickListener(this);
		view.findViewById(R.id.end_dialog_btn_close).setOnClickListener(this);
		view.findViewById(R.id.end_dialog_btn_cancel).setOnClickListener(this);

		if (mShowData != null) {
			ShowDataItem item = mShowData.getLocalizeItem(getActivity());
			if (item != null && item.isValid()) {
				// An empty title hides the title view, and the remaining fields are shown.
				if (item.title == null || item.title.length() <= 0) {
					view.findViewById(R.id.end_dialog_title).setVisibility(View.GONE);
				} else {
					((TextView)view.findViewById(R.id.end_dialog_title)).setText(item.title);
				}
				((TextView)view.findViewById(R.id.end_dialog_text)).setText(item.text);
				Button button = ((Button)view.findViewById(R.id.end_dialog_btn_link));
				button.setText(item.linkButton);
				// The link URL is carried in the button's tag and read back in onClick.
				button.setTag(item.linkUrl);
				((ImageView)view.findViewById(R.id.end_dialog_image)).setImageDrawable(item.image);
			}
		}

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// 戻るボタン対処
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is turned into the close action and consumed, so it does not also cancel
				// the dialog.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					onClick_btnEnd();
					return true;
				}
				return false;
			}
		});

		return dialog;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mButtonClickListener = listener;
	}

	public void setOnCancelListener(OnCancelListener listener) {
		mCancelListener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The framework's cancellation of the dialog is passed on to the cancel listener.
		onClick_btnCancel();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each button notifies its listener first, then the dialog is dismissed; the cancel button
		// goes through onCancel, so it follows the same path as a framework cancel.
		if (id == R.id.end_dialog_btn_link) {
			onClick_btnLink((String) v.getTag());
		} else if (id == R.id.end_dialog_btn_close) {
			onClick_btnEnd();
		} else if (id == R.id.end_dialog_btn_cancel) {
			onCancel(null);
		}

		dismiss();
	}

	protected void onClick_btnLink(String url) {
		if (mButtonClickListener != null) {
			mButtonClickListener.onButtonLink(this, url);
		}
	}

	protected void onClick_btnEnd() {
		if (mButtonClickListener != null) {
			mButtonClickListener.onButtonEnd(this);
		}
	}

	protected void onClick_btnCancel() {
		if (mCancelListener != null) {
			mCancelListener.onCancel(this);
		}
	}
}
