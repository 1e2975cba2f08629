/*
 * A singleton that fetches popup and news JSON in the background and delivers the first message
 * not yet shown to a listener as a popup. requestPopupInfo runs one ConnectionTask at a time, and
 * onPostExecute parses the reply through ResultData.setJson. setJson also pushes banner data to
 * the listener and passes the JSON root to MonthlySummaryAppealManager. After a successful reply
 * the manager notifies the listener, sets mNextUpdate about a day ahead, caches the JSON in
 * preferences and calls onJsonParsed. The IDs of messages already shown are persisted, so each
 * message pops up once. A message found while no listener is set is held until setListener.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.ConnectException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupManager {
	private static final String URL_BASE = BaseActivity.getPopupInfoUrl();
	private String mBaseUrl;
	private ResultData mResultData;
	private ConnectionTask mTask;
	private Date mNextUpdate;
	private OnPopupListener mListener;
	/**
	 * The IDs of messages already shown, joined by newlines. It is loaded in the constructor,
	 * appended to in notifyPopup and checked in getShowMessage.
	 */
	private String mDispPopupMessageId;
	private boolean mNewNewsEvent = false;
	private static PopupManager mThisInstance = null;
	private Context mContext;
	/**
	 * Holds a message found while no listener was registered, so the next notifyPopup delivers it
	 * instead of looking it up again.
	 */
	private MessageInfo mNeedPopupMessage;
	public static final String PREF_KEY_SAVED_POPUPINFO = "key_saved_popupinfo";
	public static final String PREF_POPUP_DISP_ID = "popup_disp_id";

	public interface OnPopupListener{
		public abstract void onJsonParsed(PopupManager caller);
		public abstract void onPopup(String message, Date popupDate, String url);
		public abstract void onUpdateBannerButton(ArrayList<BannerInfo> banners, int bannerVersion);
		public abstract void onUpdateBannerButton(Integer percent, String imageUrl, String url, int version);
	}
	private class MessageInfo{
		public String id;
		public boolean isNewIcon;
		public Date date;
		public String link;
		public HashMap<String, String> message;
		public boolean isShowMessage = false;
		/**
		 * If "id" or "link" is missing, the exception is caught before the map is created, so
		 * message stays null and setJson drops the entry. A missing language key leaves the map
		 * partly filled, and the entry is kept.
		 */
		public MessageInfo(JSONObject info){
			try{
				id = info.getString("id");
				isNewIcon = info.optInt("news_newicon", 0) == 1;
				String dateStr = info.optString("date");
				if(dateStr != null){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// A ParsePosition parse returns null instead of throwing. A missing "date"
					// gives an empty string that fails to parse, so the epoch fallback below
					// applies.
					date = sdf.parse(dateStr, new ParsePosition(0));
				}
				if(date == null)date = new Date(0);
				link = info.getString("link");
				message = new HashMap<String, String>();
				message.put("ja",info.getString("ja"));
				message.put("ko",info.getString("ko"));
				message.put("zh", info.getString("zh-Hang"));
				message.put("en",info.getString("en"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * Returns null when the app language is not one of the four keys stored.
		 */
		public String getLocalizeMessage(){
			String key = LocalizeSettingManager.getAppLanguage(mContext);
			return message.get(key);
		}
	};
	private class ResultData{
		public boolean isSuccess;
		public ArrayList<MessageInfo> messages;
		public ArrayList<BannerInfo> banners;

		public ResultData(){
			messages = new ArrayList<MessageInfo>();
		}
		/**
		 * A null argument leaves the previous data untouched. Otherwise the lists and isSuccess
		 * are reset first, so a malformed reply ends with empty lists and isSuccess false.
		 */
		public void setJson(String jsonText){
			Log.d("popupinfo", String.valueOf(jsonText));
			if(jsonText != null){
				messages = new ArrayList<MessageInfo>();
				banners = new ArrayList<BannerInfo>();
				isSuccess = false;

				try{
					JSONObject jsonRoot = new JSONObject(jsonText);
					String result = jsonRoot.getString("result");
					isSuccess = result.equals("success");
					if(isSuccess){
						JSONArray jsonMessages = jsonRoot.getJSONArray("messages");
						for(int i = 0; i < jsonMessages.length(); i++){
							JSONObject info = jsonMessages.getJSONObject(i);
							MessageInfo message = new MessageInfo(info);
							if(message.message != null)messages.add(message);
						}
						// Both keys are required. If either is missing, the rest of the block,
						// including the banner callback and the monthly summary load, is skipped,
						// but the messages already parsed stay.
						int bannerRate = jsonRoot.getInt("banner_rate");
						int bannerVersion = jsonRoot.getInt("banner_version");
						String bannerImg = null;
						String bannerUrl = null;
						try{
							// BannerInfo
							JSONObject jsonBanner = jsonRoot.getJSONObject("banner_controller");
							bannerImg = jsonBanner.getString("image");
							bannerUrl = jsonBanner.getString("url");
						}catch(Exception ex){
							ex.printStackTrace();
						}
						// Falls back to the top-level banner keys when the controller object is
						// missing or has an empty image or url.
						if (bannerImg == null || !(0 < bannerImg.length()) || bannerUrl == null || !(0 < bannerUrl.length())) {
							bannerImg = jsonRoot.getString("banner_image");
							bannerUrl = jsonRoot.getString("banner_url_v1");
						}
						if(mListener != null && bannerUrl != null && bannerImg != null){
							mListener.onUpdateBannerButton(bannerRate, bannerImg, bannerUrl, bannerVersion);
						}
						// 月の振り返り
						MonthlySummaryAppealManager.getInstance(mContext).loadPopupJSON(jsonRoot);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		public boolean isNewIcon(){
			if(messages.size() <= 0) return false;
			MessageInfo messageInfo = messages.get(0);
			return messageInfo.isNewIcon;
		}
		/**
		 * Only the newest message, the first in the list, is considered. An exact match against
		 * any stored ID suppresses it.
		 */
		public MessageInfo getShowMessage(){// ポップアップの表示必要があれば、MessageInfoを返す
			if(messages.size() <= 0) return null;

			MessageInfo messageInfo = messages.get(0);
			// 既にポップアップが表示されていなければメッセージ情報を返す
			if(mDispPopupMessageId != null){
				String[] idArr = mDispPopupMessageId.split("\n");
				for(int i = 0; i < idArr.length; i++){
					if(idArr[i].equals(messageInfo.id)){
						return null;
					}
				}
			}

			return messageInfo;
		}
	}
	private class ConnectionTask extends AsyncTask<Object, Integer, Object[]>{
		@Override
		protected Object[] doInBackground(Object... params) {
			// The parameters are the URL, the request body (null means GET) and a tag. The result
			// array is {response bytes, tag, cached JSON}.
			String url = (String)params[0];
			byte[] data = (byte[])params[1];
			String tag = (String)params[2];

			byte[] returnData = null;
			String savedJson = null;
			try{
				Request.Builder builder;
				Request request;
				if(data == null){
					builder = new Request.Builder()
					.url(url)
					.get();
				} else {
					RequestBody body = RequestBody.create(data);
					builder = new Request.Builder()
					.url(url)
					.post(body);
				}
				request = builder.build();
				OkHttpClient client = Application.getHttpClient(0);
				okhttp3.Response response = client.newCall(request).execute();
				ResponseBody body = response.body();
				// The body is read whatever the HTTP status, so an error page also reaches setJson
				// and fails on the "result" check.
				returnData = body.bytes();
			}catch(ConnectException ce) {
				// On connection failure the saved JSON is read here and parsed in onPostExecute.
				// returnData stays null, so onPostExecute neither notifies nor saves.
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
				savedJson = pref.getString(PREF_KEY_SAVED_POPUPINFO, null);
			}catch(Exception e) {
				e.printStackTrace();
			}
			return new Object[] { returnData, tag, savedJson };
		}

		@Override
		protected void onPostExecute(Object[] result) {
			boolean bSuccess = false;
			String jsonStr = "";
			if(result[0] != null) {
				byte[] data = (byte[])result[0];
				jsonStr = new String(data);
				mResultData.setJson(jsonStr);
				bSuccess = mResultData.isSuccess;
			}else{
				// Parsing the cached JSON still refreshes the messages used by isNewNewsEvent and
				// fires the banner callback.
				mResultData.setJson((String)result[2]);
			}
			if(bSuccess){
				notifyPopup();
				{
					// 次に通信する日時をセットする
					mNextUpdate = new Date();
					// 一日プラス （２時間の範囲でランダム）
					long time = mNextUpdate.getTime() + (24*60*60*1000) + (Math.abs(new Random().nextLong()) % (2 * 60 * 60 * 1000));
					mNextUpdate.setTime(time);
				}
				Log.d("debug","bSuccess popupinfo");

				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString(PREF_KEY_SAVED_POPUPINFO, new String(jsonStr));
				edit.commit();

				if(mListener != null){
					mListener.onJsonParsed(PopupManager.this);
				}
			}
			// Clearing the task lets the next requestPopupInfo start a new connection.
			mTask = null;
		}
	}

	/**
	 * Not synchronized. The first caller's application context is the one kept.
	 */
	public static PopupManager getInstance(Context in){
		if(mThisInstance == null){
			mThisInstance = new PopupManager(in);
		}
		return mThisInstance;
	}

	private PopupManager(Context in){
		// Keeps the application context so the long-lived singleton does not hold an Activity.
		mContext = in.getApplicationContext();
		mBaseUrl = URL_BASE;
		mNextUpdate = null;
		mNeedPopupMessage = null;
		mResultData = new ResultData();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(in);
		mDispPopupMessageId = pref.getString(PREF_POPUP_DISP_ID, null);
	}
	/**
	 * A held message takes priority over a fresh lookup. Once delivered, its ID is appended and
	 * committed, so getShowMessage skips it from then on.
	 */
	private void notifyPopup(){
		MessageInfo info = mNeedPopupMessage;
		if(info == null)info = mResultData.getShowMessage();
		if(info == null)return ;

		if(mListener == null){
			mNeedPopupMessage = info;
			return;
		}else{
			mListener.onPopup(info.getLocalizeMessage(), info.date, null);
			mNeedPopupMessage = null;

			if(mDispPopupMessageId == null){
				mDispPopupMessageId = info.id;
			}else{
				// For example, stored "a" and new ID "b" give "a\nb".
				mDispPopupMessageId = mDispPopupMessageId + "\n" + info.id;
			}
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			pref.edit().putString(PREF_POPUP_DISP_ID, mDispPopupMessageId).commit();
		}
	}

	private void start(String url, String tag) {
		mTask = new ConnectionTask();
		mTask.execute(url, null, tag);
	}

	/**
	 * Ignored while a task is in flight, so overlapping calls start only one request.
	 */
	public void requestPopupInfo(){
		if(mTask != null){
			return ;
		}else{
			String url = mBaseUrl;
			start(url+"","");
		}
	}
	/**
	 * Registering a listener flushes any held popup at once. Passing null stops delivery, and
	 * later messages are then held.
	 */
	public void setListener(OnPopupListener listener){
		mListener = listener;
		if(mListener != null){
			notifyPopup();
		}
	}
	public boolean isNewNewsEvent(){//NEWアイコンの表示有無を返す
		return mResultData.isNewIcon();
	}

	/**
	 * URL文字列にパラメータを付加してURL文字列を返す
	 *
	 * @param url
	 * @param key
	 * @param value
	 * @return
	 */
	private static final String makeUrl(String url, String key, String value) {
		// For example, "/info" with ("lang","ja") gives "/info?lang=ja", and adding ("v","2") then
		// gives "/info?lang=ja&v=2". Values are appended as given.
		if(key != null && value != null){
			if(url.indexOf('?') == -1)url+="?";
			else url+="&";
			url+=key+"="+value;
		}
		return url;
	}

	/**
	 * 日付を比較して差分日数を取得
	 *
	 * @param date1
	 * @param date2
	 * @return 日数
	 */
	public static int differenceDays(Date date1, Date date2) {
		// Integer division truncates toward zero. For example, 36 hours gives 1, and minus 36
		// hours gives -1.
		return (int)((date1.getTime() - date2.getTime()) / (1000*60*60*24));
	}
}
