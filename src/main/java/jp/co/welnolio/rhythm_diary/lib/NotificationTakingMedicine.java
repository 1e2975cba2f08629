/*
 * Stores a lead time in minutes and a custom message, and arms one alarm for each database entry
 * whose target_date is today or later. Each alarm fires the entry's time of day minus the lead
 * time. registAlarmNotification first cancels the previous set, using the alarm count saved in
 * preferences by the last arming. It then arms request codes 101, 102 and so on, one per entry,
 * and saves the new count so that the next removeAlarmNotification can cancel all of them.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import jp.torlalor.sp.diary_free.R;

/// 服薬通知の通知を処理するクラス.
public class NotificationTakingMedicine extends NotificationAlarmReceiver {
	//! 服薬データプリファレンス: 服薬通知時刻のキー
	protected static final String PREF_TAKING_MEDICINE_NOTIFICATION_MINUTES = "taking_medicine_notification_minutes";
	//! 服薬通知メッセージのプリファレンスのキー
	protected static final String PREF_TAKING_MEDICINE_NOTIFICATION_MESSSAGE = "taking_medicine_notification_message";
	// How many request codes the last arming used (REQUEST_CODE_OFFSET + i), so that all of them are cancelled.
	protected static final String PREF_TAKING_MEDICINE_NOTIFICATION_ALARMS = "taking_medicine_notification_alarms";

	//! 服薬通知分数(パターン1)
	public static final int NOTIFICATION_MINUTES_PATTERN_1 = 30;

	//! リクエストコードベース
	public static final int REQUEST_CODE_OFFSET = 101;
	
	///服薬通知を設定しているか？
	/*!
	 @param[in] context コンテキスト
	 @retval 真 服薬通知を行う
	 @retval 偽 服薬通知を行わない
	 */
	public static boolean isNotification(Context context) {
		// The default of 0 and any negative value both mean off, the same test
		// registAlarmNotification applies.
		if(getNotificationMinutes(context) <= 0) {
			// 時間が 0 の場合は服薬通知を行わない.
			return false;
		}
		return true;
	}

	///服薬通知分数を取得する.
	/*!
	 @param[in] context コンテキスト
	 @return プリファレンスから取得した服薬通知分数
	 */
	public static int getNotificationMinutes(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives 0, meaning no notification.
        return pref.getInt(PREF_TAKING_MEDICINE_NOTIFICATION_MINUTES, 0);
    }

	///服薬通知分数を設定する.
	/*!
	 @param[in] context コンテキスト
	 @param[in] minutes 設定する分数
	 */
	public static void setNotificationMinutes(Context context, int minutes) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // This only stores the value; removeNotificationMinutes or another registAlarmNotification
        // call is needed to change the armed alarms.
        pref.edit().putInt(PREF_TAKING_MEDICINE_NOTIFICATION_MINUTES, minutes).commit();
	}

	///服薬通知を削除する.
	/*!
	 @param[in] context コンテキスト
	 */
	public static void removeNotificationMinutes(Context context) {
		// Zeroing first makes registAlarmNotification take its minute <= 0 branch, so the call
		// below only cancels.
		setNotificationMinutes(context, 0);

		// 服薬通知をキャンセルする.
        registAlarmNotification(context);
	}

	/// 服薬通知のメッセージを設定する.
	/*!
	 * 引数のメッセージをプリファレンスに設定する。
	 * 引数に null、空文字など文字数が0のものをセットしようとすると、プリファレンスの内容を初期化する。
	 * 
	 * @param[in] context コンテキスト
	 * @param[in] message 設定するメッセージ
	 */
	public static void setNotificationMessage(Context context, String message) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// null and "" remove the key so the getter falls back to its default; whitespace-only text
		// is stored as given.
		if(message != null && !message.isEmpty()) {
			// nullと空文字以外の場合はプリファレンスに設定する.
			pref.edit().putString(PREF_TAKING_MEDICINE_NOTIFICATION_MESSSAGE, message).commit();
		}
		else {
			// nullか空文字の場合はプリファレンス値を削除する.
			pref.edit().remove(PREF_TAKING_MEDICINE_NOTIFICATION_MESSSAGE).commit();
		}
	}
	
	/// 服薬通知のメッセージを取得する.
	/*!
	 * プリファレンスにセットされているメッセージを取得する。
	 * プリファレンスに値がない場合、defaultValueの値を返す。
	 * 
	 * @param[in] context コンテキスト
	 * @param[in] defaultValue プリファレンスに値がない場合に返す値
	 */
	public static String getNotificationMessage(Context context, String defaultValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// defaultValue is returned only when the key is absent.
		return pref.getString(PREF_TAKING_MEDICINE_NOTIFICATION_MESSSAGE, defaultValue);
	}

	///服薬通知のアラームを登録する.
    /*!
	 * @param[in] context コンテキスト
	 * @note 通知処理のため、アラームの登録されていたものがすべて破棄される<br/>
	*/
	public static void registAlarmNotification(Context context) {
        // いったん notification を cancel する.
        removeAlarmNotification(context);

        // The old alarms were cancelled above using the count saved by the previous arming; that
        // count is overwritten only at the end, so the early returns below leave it unchanged.
        final int minute = getNotificationMinutes(context);
        if(minute <= 0) {
            // 時間が 0 の場合は服薬通知処理を無効化する.
            cancelAlarm(context, NotificationTakingMedicine.class);
            return;
        }

		// The entries come back ordered by target_date, so index i, and with it request code 101 +
		// i, follows date order.
		final Calendar[] calendars = getNotificationCalendars(context);
        if(calendars.length == 0) {
            // An empty array means there are no entries from today onward, so nothing is armed.
            cancelAlarm(context, NotificationTakingMedicine.class);
            return;
        }

        // 送信メッセージ.
		final String message = getNotificationMessage(context, context.getString(R.string.text_notification_medicine));
        // Intent 生成.
        final Intent intent = createIntent(context, NotificationTakingMedicine.class, message);

        // 設定日分登録.
        for(int i = 0;i < calendars.length;i++) {
            // Each entry gets its own request code, e.g. three entries use 101, 102 and 103; all
            // of them share the one intent built above.
            setAlarm(context, intent, calendars[i], REQUEST_CODE_OFFSET + i);
        }
        // Saving 3 in that example lets the next removeAlarmNotification cancel 102 and 103 in its
        // loop.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_TAKING_MEDICINE_NOTIFICATION_ALARMS, calendars.length).commit();
    }

    /***
     * 登録済みのアラームを解除する
     * @param context
     */
	public static void removeAlarmNotification(Context context){
		cancelAlarm(context, NotificationTakingMedicine.class);
		// The other doses' alarms, REQUEST_CODE_OFFSET + 1 and on, as the last arming set them.
		final int armed = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_TAKING_MEDICINE_NOTIFICATION_ALARMS, 0);
		// With a saved count of 0 or 1 this loop does nothing; with 3 it cancels codes 102 and
		// 103.
		for(int i = 1;i < armed;i++) {
			cancelAlarm(context, NotificationTakingMedicine.class, REQUEST_CODE_OFFSET + i);
		}
	}

    /***
     * 通知対象日の通知時刻を取得する.
     * @param context
     * @return 通知時刻のリスト
     */
	protected static Calendar[] getNotificationCalendars(Context context){
        final DbHelper helper = new DbHelper(context);
        final DbTakingMedicineManager manager = new DbTakingMedicineManager(helper);

        final Calendar current = GregorianCalendar.getInstance();
        // The date is formatted as yyyy-MM-dd and compared as text in the query below, so all of
        // today's entries are included, even those whose time has already passed.
        final String currentDate = (String) DateFormat.format("yyyy-MM-dd", current);

		final String[] where_values = new String[]{ currentDate };
		// Rows are filtered on target_date >= today and sorted by target_date.
		final ArrayList<DbTakingMedicineManager.Data> datas = manager.getDataAll(String.format("%s >= ?", "target_date"),
				where_values,
				"target_date",
				null);

		final List<Calendar> calendars = new ArrayList<Calendar>();
		for(DbTakingMedicineManager.Data data : datas){
			// The entry's calendar is cloned so that setting the hour and minute does not change
			// the Data object.
			final Calendar calendar = (Calendar) data.target_date.clone();
			// time is read as minutes after midnight, e.g. 510 gives hour 8 and minute 30.
			final int h = (int) (data.time / 60);
            final int m = data.time % 60;
			calendar.set(Calendar.HOUR_OF_DAY, h);
			calendar.set(Calendar.MINUTE, m);
			// The lead time is read again for every entry; with 30 minutes, 8:30 becomes 8:00, and
			// 0:10 rolls back to 23:40 of the previous day.
			calendar.add(Calendar.MINUTE, getNotificationMinutes(context) * -1);

            calendars.add(calendar);
		}

        // With no matching rows this is an empty array, which registAlarmNotification treats as
        // nothing to arm.
        return calendars.toArray(new Calendar[0]);
    }
}
