package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

/**
 * 排卵予測日から指定日数前に通知を行う
 */
public class NotificationHairan extends NotificationAlarmReceiver {
    /** 通知予定日数の3日 */
    public static final int NOTIFICATION_DAYS_PATTERN_1 = 3;

    /** 通知日数のプリファレンスキー */
    private static final String PREF_HAIRAN_NOTIFICATION_DAYS = "hairan_notification_days";

    /** 通知メッセージのプリファレンスキー */
    private static final String PREF_HAIRAN_NOTIFICATION_MESSSAGE= "hairan_notification_message";

    /** 排卵通知のリクエストコード */
    public static final int REQUEST_CODE_OFFSET = 11;

    /**
     * 排卵予測通知日数の設定
     * @param context       コンテキスト
     * @param dayOffset     通知日数のオフセット
     */
    static public void setNotificationDays(Context context, int dayOffset) {
        // A value of 0 or below means off; registAlarmNotification then cancels instead of
        // scheduling.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_HAIRAN_NOTIFICATION_DAYS , dayOffset).commit();
    }

    /**
     * 排卵予測通知のメッセージ設定
     * @param context       コンテキスト
     * @param message       通知メッセージ
     */
    static public void setNotificationMessage(Context context, String message) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // メッセージが空の場合はプリファレンスから削除
        if (message == null || message.isEmpty()) {
            pref.edit().remove(PREF_HAIRAN_NOTIFICATION_MESSSAGE).commit();
            return;
        }
        pref.edit().putString(PREF_HAIRAN_NOTIFICATION_MESSSAGE , message).commit();
    }

    /**
     * 排卵予測通知のメッセージ取得（デフォルト指定時は無い場合のメッセージ）
     * @param context       コンテキスト
     * @param defaultStr    メッセージが無い場合のデフォルトメッセージ
     */
    static public String getNotificationMessage(Context context, String defaultStr) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_HAIRAN_NOTIFICATION_MESSSAGE, defaultStr);
    }

    /**
     * 排卵予測通知の設定値を削除
     * @param context       コンテキスト
     */
    static public void removeNotificationDays(Context context) {
        // Storing 0 makes the following registration cancel the alarm.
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
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_HAIRAN_NOTIFICATION_DAYS, 0);
    }

    /**
     * 排卵予測通知設定されているかの判定
     * @param context       コンテキスト
     * @return              通知日数が設定されている場合のみtrue
     */
    static public boolean isNotification(final Context context) {
        return getNotificationDays(context) > 0;
    }


    /**
     * 排卵予測通知のアラーム登録
     */
    public static void registAlarmNotification(Context context) {

        int offset = getNotificationDays(context);

        // 設定されていない場合は登録済みの場合は解除
        if (offset <= 0) {
            cancelAlarm(context, NotificationHairan.class);
            return;
        }

        // The search from offset days ahead finds the first predicted period at least offset days
        // away, but ovulation comes about two weeks before it, so its alarm time can have passed.
        SeiriManager seiriMng = getTargetSeiriManager(context, offset);
        Calendar hairanDate = seiriMng.getCalendarHairanYosokuDateFromCurrentDateTarget();

        // 発行日がなければ削除
        if (hairanDate == null) {
            cancelAlarm(context, NotificationHairan.class);
            return;
        }
        // When that alarm time has passed, the next cycle's ovulation is taken instead.
        Calendar alarmTime = (Calendar) hairanDate.clone();
        alarmTime.add(Calendar.DATE, -offset);
        alarmTime.set(Calendar.HOUR_OF_DAY, ALARM_TIME_HOUR_10);
        if (!alarmTime.after(Calendar.getInstance())) {
            hairanDate.add(Calendar.DATE, seiriMng.getSeiriTermDayInt());
        }
        // For example, a prediction on the 20th with offset 3 gives an alarm on the 17th at 10:00.
        // The stored message is used, or notify_message if none is set.
        setAlarm(
                context,
                createIntent(context, NotificationHairan.class, getNotificationMessage(context, context.getString(R.string.notify_message))),
                hairanDate,
                offset,
                ALARM_TIME_HOUR_10,
                NotificationHairan.REQUEST_CODE_OFFSET);
    }
}
