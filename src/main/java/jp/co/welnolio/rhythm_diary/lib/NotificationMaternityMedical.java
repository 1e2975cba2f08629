/*
 * Reminds about the next medical checkup in maternity mode. The number of days in advance and an
 * optional message are kept in default SharedPreferences. registAlarmNotification turns them into
 * an alarm at 10:00 that many days before MaternityManager's next checkup date. It cancels the
 * alarm when the count is 0 or less or there is no next date. The setters only write preferences;
 * removeNotificationDays also re-registers, so its cancel takes effect at once.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

/**
 * 次回健診日の指定日数前に通知を行う
 */
public class NotificationMaternityMedical extends NotificationAlarmReceiver {
    /** 通知予定日数の1日 */
    public static final int NOTIFICATION_DAYS_PATTERN_1 = 1;

    /** 通知予定日数の3日 */
    public static final int NOTIFICATION_DAYS_PATTERN_2 = 3;

    /** 通知予定日数の7日 */
    public static final int NOTIFICATION_DAYS_PATTERN_3 = 7;

    /**
     * Day count, read with default 0; zero or negative means the reminder is off.
     */
    private static final String PREF_NOTIFICATION_DAYS = "materninty_medical_notification_days";

    /** 健診通知のリクエストコード */
    public static final int REQUEST_CODE_OFFSET = 21;

    /** 通知メッセージのプリファレンスキー */
    private static final String PREF_NOTIFICATION_MESSSAGE= "materninty_medical_notification_message";

    /**
     * 健診通知日数の設定
     * @param context       コンテキスト
     * @param dayOffset     通知日数のオフセット
     */
    static public void setNotificationDays(Context context, int dayOffset) {
        // Only stores the count; the alarm moves on the next registAlarmNotification, for example
        // through registAlarmNotificationAll after any reminder fires.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_NOTIFICATION_DAYS , dayOffset).commit();
    }

    /**
     * 健診通知のメッセージ設定
     * @param context       コンテキスト
     * @param message       通知メッセージ
     */
    static public void setNotificationMessage(Context context, String message) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // メッセージが空の場合はプリファレンスから削除
        if (message == null || message.isEmpty()) {
            // Removing the key makes getNotificationMessage return its default, so a blank message
            // falls back to R.string.notify_message.
            pref.edit().remove(PREF_NOTIFICATION_MESSSAGE).commit();
            return;
        }
        pref.edit().putString(PREF_NOTIFICATION_MESSSAGE , message).commit();
    }

    /**
     * 健診通知のメッセージ取得（デフォルト指定時は無い場合のメッセージ）
     * @param context       コンテキスト
     * @param defaultStr    メッセージが無い場合のデフォルトメッセージ
     */
    static public String getNotificationMessage(Context context, String defaultStr) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_NOTIFICATION_MESSSAGE, defaultStr);
    }

    /**
     * 通知設定を削除
     * @param context       コンテキスト
     */
    static public void removeNotificationDays(Context context) {
        // Writing 0 sends registAlarmNotification down its cancel path.
        setNotificationDays(context, 0);

        // 既に登録済みの通知を削除
        registAlarmNotification(context);
    }

    /**
     * 設定された通知日数
     * @param context           コンテキスト
     * @return                  設定された通知日数（※Prefから読み込み。0以下の場合は未設定）
     */
    static public int getNotificationDays(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_NOTIFICATION_DAYS, 0);
    }

    /**
     * 通知設定判定
     * @param context       コンテキスト
     * @return              通知日数が設定されている場合のみtrue
     */
    static public boolean isNotification(final Context context) {
        return getNotificationDays(context) > 0;
    }


    /**
     * 通知のアラーム登録
     */
    public static void registAlarmNotification(Context context) {

        int offset = getNotificationDays(context);

        // 設定されていない場合は登録済みの場合は解除
        if (offset <= 0) {
            // cancelAlarm resolves request code 21 from this class's constant through reflection.
            cancelAlarm(context, NotificationMaternityMedical.class);
            return;
        }

        MaternityManager mng = new MaternityManager(context);
        // A null date means no next checkup is known, and the alarm is cancelled below.
        Calendar nextCal = mng.getNextMedicalDate();

        // 発行日がなければ削除
        if (nextCal == null) {
            cancelAlarm(context, NotificationMaternityMedical.class);
            return;
        }
        // Example: next checkup on day 20 with offset 3 gives day 17 at 10:00. If that time has
        // passed, setAlarm arms nothing and leaves any earlier alarm as it was.
        setAlarm(
                context,
                createIntent(context, NotificationMaternityMedical.class, getNotificationMessage(context, context.getString(R.string.notify_message))),
                nextCal,
                offset,
                ALARM_TIME_HOUR_10,
                REQUEST_CODE_OFFSET);
    }
}
