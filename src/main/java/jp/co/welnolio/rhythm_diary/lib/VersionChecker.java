package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * バージョンチェッククラス。
 * <p>
 * 現在起動されているアプリケーションのバージョンと比較して、
 * （最新版も含めた）上位バージョンがあるかどうかチェックする。
 * <p>
 * 同時には 1 回しか処理は行えないのでバージョンチェックは逐次処理で行う。
 */
public class VersionChecker {
	private static final String URL_BASE = BaseActivity.getVersionCheckUrl();

	/** インスタンス */
	private static VersionChecker mThisInstance = null;
	/** アプリケーションのコンテキスト。 */
	private Context mContext;
	/** バージョンチェックの結果を取得するリスナ。 */
	private OnResultListener mListener;
	/** バージョンアップの有無。まだ不明な場合は null */
	private Boolean mVersionUp = null;
	/** 強制バージョンアップの場合に true。 */
	private boolean mForceUpdate = false;
	/** 結果保持かどうか。結果取得リスナが null のときに true。 */
	private boolean mNeedVersionUp;
	/** 通信用タスク */
	private ConnectionTask mTask;
	/** アクセス先の URL */
	private String mBaseUrl;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	private VersionChecker(Context context) {
		mContext = context.getApplicationContext();

		// ベースとなる URL を設定する
		mBaseUrl = URL_BASE;
	}

	/**
	 * インスタンスを作成。既に作られている場合はそれを返す。
	 *
	 * @param context コンテキスト。
	 * @return このクラスのインスタンス。
	 */
	public static VersionChecker getInstance(Context context) {
		if (mThisInstance == null) {
			mThisInstance = new VersionChecker(context);
		}

		return mThisInstance;
	}

	/**
	 * リスナのメソッドを呼び出し、バージョンアップの結果を通知する。
	 * リスナが null の場合は後で設定されたときに通知するようにする。
	 */
	private void notifyVersionUp() {
		if (mListener == null) {
			// 保持する
			mNeedVersionUp = true;
		} else {
			mListener.onResult(mVersionUp, mForceUpdate);

			// 結果通知完了
			mNeedVersionUp = false;
		}
	}

	/**
	 * バージョンチェックタスクを開始する。
	 *
	 * @param url  取得する URL
	 * @param data 取得する URL のデータ
	 */
	private void start(String url, String data) {
		mTask = new ConnectionTask();
		mTask.execute(url, null, data);
	}

	/**
	 * バージョンのチェックを行う。
	 * オンラインでバージョンを取得し、現在のバージョンと比較する。
	 * 結果の取得時にリスナを呼び出す。
	 */
	public void requestVersionCheck() {
		if (mTask != null || mVersionUp != null) {
			// すでに通信中か結果取得済み
			return;
		}

		String url = mBaseUrl + "";

		mVersionUp = null;
		start(url, "");
	}

	/**
	 * リスナを設定する。
	 * 本メソッドを呼び出す前にバージョンアップの確認を完了した場合、
	 * ここで（リスナの）メソッドを呼び出し、処理を完了させる。
	 * requestVersionCheck() メソッドを呼び出した後に結果取得リスナを設定しなかった場合、
	 * 設定時に結果の通知を行うため。
	 * null を設定して、呼び出しを解除することも可能。
	 *
	 * @param listener 結果通知時に呼び出すリスナ。
	 */
	public void setListener(OnResultListener listener) {
		mListener = listener;

		if (mNeedVersionUp) {
			notifyVersionUp();
		}
	}

	/**
	 * 結果が取得済みで、その通知が完了しているかどうか。
	 * <p>
	 * requestVersionCheck() のレスポンスが返った後、リスナが設定されて
	 * いなかったため通知が保留されている場合は false を返す。
	 *
	 * @return 結果の通知が完了している場合は true。
	 */
	public boolean isNotifyResult() {
		if (mNeedVersionUp) {
			return false;
		} else {
			return (mVersionUp != null);
		}
	}

	/**
	 * 通知結果を消去する。
	 * 一度呼び出した状態にリセットする。
	 */
	public void clearNotifyResult() {
		mNeedVersionUp = false;
		mVersionUp = null;
	}

	/**
	 * 結果取得インターフェース。
	 */
	public interface OnResultListener {
		/**
		 * バージョンチェック時に呼び出される。
		 * <p>
		 * 非同期でリクエストが返ったときにリスナが未設定だった場合、あとから設定された時点で本メソッドが呼び出される。
		 * ステータスバーなどの表示を継続するかなどの判断は isNotifyResult() などで判断する。
		 * <p>
		 * 本メソッドは通信処理の完了後にメインスレッドから呼び出される。
		 *
		 * @param versionUp     現在のバージョンより上位がある場合は true。
		 * @param forceVersionUp 強制バージョンアップの場合は true。
		 */
		void onResult(boolean versionUp, boolean forceVersionUp);
	}

	/**
	 * バージョンチェックの通信を行うクラス。
	 */
	private class ConnectionTask extends AsyncTask<Object, Integer, Object[]> {

		@SuppressWarnings("deprecation")
        @Override
		protected Object[] doInBackground(Object... params) {
			byte[] result = null;

			String url = (String) params[0];
            byte[] postData = (byte[]) params[1];
			String data = (String) params[2];

			try {
				Request.Builder builder = new Request.Builder().url(url);
				Request request = ((postData == null) ? builder.get() : builder.post(RequestBody.create(postData))).build();

				result = Application.getHttpClient(0).newCall(request).execute().body().bytes();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return new Object[]{result, data};
		}

		@Override
		protected void onPostExecute(Object[] array) {
			byte[] result = (byte[]) array[0];

			if (result != null) {
				String text = new String(result).trim();

				try {
					PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
					mVersionUp = (info.versionCode < Integer.parseInt(text)) ? true : false;
					// 強制バージョンアップ
					if(mVersionUp) {
						mForceUpdate = text.startsWith("0");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (mVersionUp != null) {
				notifyVersionUp();
			}
			mTask = null;
		}
	}
}
