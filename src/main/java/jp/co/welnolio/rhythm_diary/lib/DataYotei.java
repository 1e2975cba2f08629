package jp.co.welnolio.rhythm_diary.lib;

import java.util.Calendar;

/**
 * 予定情報クラス<br>
 */
public class DataYotei {
	private boolean notify = false;
	private boolean mTapToRegist = false;
	
	/**
	 * Stays Long.MIN_VALUE until one of the set() overloads gives an ID.
	 */
	private long _id = Long.MIN_VALUE;
	private long date;
	/**
	 * Null when only the date is known; getDateTime() then falls back to date.
	 */
	private Long time;
	private String message;
	private Long icon;
	private String mPathIcon;
	
	// ////////////////////////////////////////////////////
	//
	// アクセスメソッド
	//
	// ////////////////////////////////////////////////////
	/**
	 * 現在時刻で初期化します。
	 */
	public DataYotei() {
		this(null);
	}
	/**
	 * 指定の時刻で初期化します。
	 * 
	 * @param dt 予定を設定する時刻、nullの場合は現在時刻
	 */
	public DataYotei(Long dt) {
		date = (dt != null) ? dt : System.currentTimeMillis();
		message = "";
		notify = false;
	}
	
	/**
	 * 時刻を取得します。時刻が未設定の場合は日付を使用します。
	 * 
	 * @return 設定時刻
	 */
	public Calendar getDateTime() {
		Calendar c = Calendar.getInstance();
		// Uses the raw field, so a time of zero or less is still used here even though getTime()
		// returns null for it.
		if (time != null) {
			c.setTimeInMillis(time);
		} else {
			c.setTimeInMillis(date);
		}
		return c;
	}
	
	/**
	 * 予定の日付を取得します。
	 * 
	 * @return day
	 */
	public int getDay() {
		// Day of month in the default time zone, taken from time when it is set.
		return getDateTime().get(Calendar.DATE);
	}
	
	/**
	 * パラメータを設定します。
	 * 
	 * @param id ID
	 * @param message メッセージ
	 * @param icon アイコン
	 * @param date 設定日付
	 * @param time 設定時刻
	 * @param notify 通知フラグ<code>0</code>:通知しない, それ以外:通知する
	 */
	public void set(long id, String message, Long icon, long date, Long time, int notify) {
		this._id = id;
		this.message = message;
		this.icon = icon;
		this.mPathIcon = null;
		this.date = date;
		this.time = time;
		// Any nonzero value counts as notify, e.g. 2 or -1 both give true.
		this.notify = notify == 0 ? false : true;
	}
	
	/**
	 * パラメータを設定します。
	 * 
	 * @param id ID
	 * @param message メッセージ
	 * @param icon アイコンファイルパス
	 * @param date 設定日付
	 * @param time 設定時刻
	 * @param notify 通知フラグ<code>0</code>:通知しない, それ以外:通知する
	 */
	public void set(long id, String message, String icon, long date, Long time, int notify) {
		this._id = id;
		this.message = message;
		this.icon = null;
		// Only one of icon ID and icon path is kept; the other is cleared.
		this.mPathIcon = icon;
		this.date = date;
		this.time = time;
		this.notify = notify == 0 ? false : true;
	}
	
	/**
	 * 予定の文字列を取得します。
	 * 
	 * @return 文字列
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * 予定のIDを取得します。
	 * 
	 * @return ID
	 */
	public long getId() {
		return _id;
	}
	
	/**
	 * 日付を取得します。
	 * 
	 * @return 日付
	 */
	public long getDate() {
		return date;
	}
	
	/**
	 * 時刻を取得します。
	 * 
	 * @return 時刻、未設定または0以下の場合null
	 */
	public Long getTime(){
		if (time == null) {
			return null;
		}
		if (time > 0) {
			return time;
		}
		return null;
	}
	
	/**
	 * 時刻を設定します。
	 * 
	 * @param time 時刻
	 */
	public void setTime(Long time) {
		this.time = time;
	}
	
	/**
	 * 予定をセットします。
	 * 
	 * @param message 文字列
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * アイコン画像IDを設定します。
	 * @param id アイコンID
	 */
	public void setIcon(Long id) {
		this.icon = id;
		this.mPathIcon = null;
	}
	
	/**
	 * アイコン画像ファイルのパスを設定します。
	 * 
	 * @param path アイコンファイルパス
	 */
	public void setIcon(String path) {
		this.mPathIcon = path;	
		this.icon = null;
	}
	
	/**
	 * 通知フラグを設定します。
	 * 
	 * @param notify 通知する場合true
	 */
	public void setNotify(boolean notify) {
		this.notify = notify;
	}
	
	/**
	 * アイコンID値を取得します。
	 * 
	 * @return アイコンid、未設定または0以下の場合null
	 */
	public Long getIconResId() {
		if (icon == null) {
			return null;
		}
		
		if (icon > 0) {
			return icon;
		}
		
		return null;
	}
	
	
	/**
	 * アイコンファイルパスを取得します。
	 * @return
	 * 	アイコン画像ファイルのパス、存在しなければnull
	 */
	public String getIconPath() {
		return mPathIcon;
	}
	
	
	/**
	 * 他から受け取ったDataYoteiをUserに登録すべきことを指定。
	 * @param tap 受け取った予定を登録する場合true
	 */
	public void setTapToRegist(boolean tap) {
		mTapToRegist = tap;
	}
	
	/**
	 * 他からタップして受け取った予定データを登録すべきデータか判定します。
	 * @return
	 * 	受け取った予定を登録すべきデータの場合true
	 */
	public boolean isTapToRegist() {
		return mTapToRegist;
	}
	/**
	 * 予定を通知するか判定します。
	 * @return 通知する場合true
	 */
	public boolean isNotify(){
		return notify;
	}
}
