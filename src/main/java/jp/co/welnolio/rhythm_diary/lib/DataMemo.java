package jp.co.welnolio.rhythm_diary.lib;

import java.util.Calendar;

/**
 * メモ情報クラス<br>
 */
public class DataMemo {
	private boolean mTapToRegist = false;

	/**
	 * Stays Long.MIN_VALUE until one of the set() overloads gives an ID.
	 */
	private long _id = Long.MIN_VALUE;
	private long date;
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
	 * */
	public DataMemo() {
		this(null);
	}
	/**
	 * 指定の時刻で初期化します。
	 * 
	 * @param dt メモを設定する時刻、nullの場合は現在時刻
	 */
	public DataMemo(Long dt) {
		// A null time falls back to the current time in milliseconds.
		date = (dt != null) ? dt : System.currentTimeMillis();
		// Starts empty rather than null, but set() and setMessage() may still store null.
		message = "";
	}
	
	/**
	 * 時刻を取得します。
	 * 
	 * @return 設定時刻
	 */
	public Calendar getDateTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		return c;
	}
	
	
	/**
	 * メモの詳細を設定します。
	 * 
	 * @param id ID
	 * @param message メッセージ
	 * @param icon アイコン
	 * @param date 設定時刻
	 */
	public void set(long id, String message, Long icon, long date) {
		this._id = id;
		this.message = message;
		this.icon = icon;
		// Both set() overloads and both setIcon() overloads keep at most one of icon ID and icon
		// path non-null.
		this.mPathIcon = null;
		this.date = date;
	}
	
	/**
	 * メモの詳細を設定します。
	 * 
	 * @param id ID
	 * @param message メッセージ
	 * @param icon アイコンファイルパス
	 * @param date 設定時刻
	 */
	public void set(long id, String message, String icon, long date) {
		this._id = id;
		this.message = message;
		this.icon = null;
		this.mPathIcon = icon;
		this.date = date;
	}
	
	/**
	 * メモの文字列を取得します。
	 * 
	 * @return 文字列
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * メモのIDを取得します。
	 * 
	 * @return ID
	 */
	public long getId() {
		return _id;
	}
	
	/**
	 * 日付時刻を取得します。
	 * 
	 * @return 日付時刻
	 */
	public long getDate() {
		return date;
	}
	
	/**
	 * メモの文字列をセットします。
	 * 
	 * @param message 文字列
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * アイコン画像IDを設定します。
	 * 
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
	 * アイコンID値を取得します。
	 * 
	 * @return アイコンid、未設定または0以下の場合null
	 */
	public Long getIconResId() {
		if (icon == null) {
			return null;
		}
		// An ID of zero or less counts as unset, so callers get null for it.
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
	 * 他から受け取ったDataMemoをUserに登録すべきことを指定。
	 * @param tap 受け取ったメモを登録する場合true
	 */
	public void setTapToRegist(boolean tap) {
		mTapToRegist = tap;
	}
	
	/**
	 * 他からタップして受け取ったデータメモを登録すべきデータか判定します。
	 * @return
	 * 	受け取ったメモを登録すべきデータの場合true
	 */
	public boolean isTapToRegist() {
		return mTapToRegist;
	}
}
