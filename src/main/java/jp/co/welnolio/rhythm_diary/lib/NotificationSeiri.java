/*
 * Stores a day count and a custom message for this notification in the default shared preferences,
 * and arms or cancels its alarm through the inherited NotificationAlarmReceiver helpers.
 * registAlarmNotification reads the stored count and cancels the alarm when it is zero or less or
 * when the manager has no last date. Otherwise it builds an intent carrying the stored message, or
 * R.string.notify_message when none is stored, and hands it to setAlarm. The setters only write
 * preferences, so a caller must call registAlarmNotification afterwards for a change to take
 * effect.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

///生理通知をするクラス.
public class NotificationSeiri extends NotificationAlarmReceiver {
	//! プリファレンス: 生理通知日数のキー
	private static final String PREF_SEIRI_NOTIFICATION_DAYS = "seiri_notification_days";
	//! プリファレンス: 生理通知メッセージ
	private static final String PREF_SEIRI_NOTIFICATION_MESSSAGE = "seiri_notification_message";

	//! 生理通知日数(パターン1)
	public static final int NOTIFICATION_DAYS_PATTERN_1 = 3;
	//! 生理通知日数(パターン2)
	public static final int NOTIFICATION_DAYS_PATTERN_2 = 7;

	//! リクエストコードベース
	public static final int REQUEST_CODE_OFFSET = 31;

	///生理通知日数を設定する.
	/*!
	 @param[in] context コンテキスト
	 @param[in] days 設定する日数
	 */
	public static void setNotificationDays(Context context, int days) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// commit() writes synchronously, so a registAlarmNotification call made right after this
		// already reads the new count; the boolean it returns is ignored.
		pref.edit().putInt(PREF_SEIRI_NOTIFICATION_DAYS, days).commit();
	}

	/// 生理通知のメッセージを設定する.
	/*!
	 * 引数のメッセージをプリファレンスに設定する。 引数に null、空文字など文字数が0のものをセットしようとすると、
	 * プリファレンスの内容を初期化する。
	 * 
	 * @param[in]
	 *            context コンテキスト
	 * @param[in]
	 *            message 設定するメッセージ
	 */
	public static void setNotificationMessage(Context context, String message) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Both null and "" remove the key, so getNotificationMessage then falls back to its
		// defaultValue; a string of only spaces is not empty and is stored as given.
		if (message != null && !message.isEmpty()) {
			// nullと空文字以外の場合はプリファレンスに設定する.
			pref.edit().putString(PREF_SEIRI_NOTIFICATION_MESSSAGE, message).commit();
		} else {
			// nullか空文字の場合はプリファレンス値を削除する.
			pref.edit().remove(PREF_SEIRI_NOTIFICATION_MESSSAGE).commit();
		}
	}

	/// 生理通知のメッセージを取得する.
	/*!
	 * プリファレンスにセットされているメッセージを取得する。プリファレンスに値がない場合、defaultValueの値を返す。
	 * 
	 * @param[in]
	 *            context コンテキスト
	 * @param[in]
	 *            defaultValue プリファレンスに値がない場合に返す値
	 */
	public static String getNotificationMessage(Context context, String defaultValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// defaultValue is returned only when the key is absent; this class's setter never writes
		// an empty string, it removes the key instead.
		return pref.getString(PREF_SEIRI_NOTIFICATION_MESSSAGE, defaultValue);
	}

	///生理通知を削除する.
	/*!
	 @param[in] context コンテキスト
	 */
	public static void removeNotificationDays(Context context) {
		// The count must be zeroed first so that the re-registration below takes the notifyDays <=
		// 0 branch and cancels; re-registering first would re-arm with the old count.
		setNotificationDays(context, 0);

		// 生理通知をキャンセルする.
		registAlarmNotification(context);
	}

	///生理通知日数を取得する.
	/*!
	 @param[in] context コンテキスト
	 */
	public static int getNotificationDays(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as 0, which every check in this class treats as notification off.
		return pref.getInt(PREF_SEIRI_NOTIFICATION_DAYS, 0);
	}

	///生理通知を設定しているか？
	/*!
	 @param[in] context コンテキスト
	 @retval 真 生理通知を行う
	 @retval 偽 生理通知を行わない
	 */
	public static boolean isNotification(Context context) {
		// Negative counts are also treated as off, matching the <= 0 test in
		// registAlarmNotification.
		if(getNotificationDays(context) <= 0) {
			// 日数が 0 の場合は生理通知を行わない.
			return false;
		}
		return true;
	}

	///生理通知のアラームを登録する.
	/*!
	 * @param[in] context コンテキスト
	 */
	public static void registAlarmNotification(Context context) {
		// The same stored count decides whether an alarm exists at all and is also passed to
		// setAlarm as the day argument, e.g. NOTIFICATION_DAYS_PATTERN_1 (3) or PATTERN_2 (7).
		final int notifyDays = getNotificationDays(context);
		if(notifyDays <= 0) {
			// 日数が 0 の場合は生理通知処理を無効化する.
			cancelAlarm(context, NotificationSeiri.class);
			return;
		}

		final SeiriManager manager = getTargetSeiriManager(context, notifyDays);
		// This calendar is the base date handed to setAlarm together with notifyDays, 10 and
		// REQUEST_CODE_OFFSET (31).
		final Calendar today = manager.getCalendarNextSeiriDateFromCurrentDateTarget();
		// Without a recorded last date there is nothing to schedule from, so any alarm armed
		// earlier is cancelled instead of being left in place.
		if(manager.getLastSeiriDate() == null) {
			// 生理データなし.
			cancelAlarm(context, NotificationSeiri.class);
			return;
		}

		// リクエストコードオフセット値.
		int requestoffset = REQUEST_CODE_OFFSET;

		// 送信メッセージ.
		final String message = getNotificationMessage(context, context.getString(R.string.notify_message));
		// Intent 生成.
		final Intent intent = createIntent(context, NotificationSeiri.class, message);

		// 生理通知日分登録.
		setAlarm(context, intent, today, notifyDays, 10, requestoffset);
	}
}
