/*
 * Reminds about upcoming schedule entries through a daily alarm at 12:00. When the alarm fires, it
 * reads the schedule entries starting one day ahead and passes control to the base receiver only
 * if at least one has notifications on. The base receiver then posts the reminder and re-arms
 * every reminder kind; otherwise only this alarm is re-armed for the next 12:00.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

import jp.torlalor.sp.diary_free.R;

/**
 * 月経周期アプリの場合のカレンダーAlarm通知Receiver
 */
public class NotificationCalendar extends NotificationAlarmReceiver {
    /** Calendar通知のリクエストコード */
    public static final int REQUEST_CODE_OFFSET = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(new Date());

        // 1日後の予定を取得
        currentCal.add(Calendar.DATE, 1);
        DbYoteiManager dbYoteiManager = new DbYoteiManager(context);
        // The count argument 5 is passed to DbYoteiManager.get unchanged; it is not interpreted
        // here.
        for (DataYotei yoteiData : dbYoteiManager.get(currentCal, 5)) {
            // 通知がONになっているものが1つでも合った場合通知を行う
            if (yoteiData.isNotify()) {
                // The base receiver posts and re-registers every alarm, this one included, so
                // returning skips the separate registration below.
                super.onReceive(context, intent);
                return;
            }
        }

        // 次回アラームの登録
        registAlarmNotification(context);
    }

    /**
     * Calendar通知のアラーム登録
     * @param context コンテキスト
     */
    public static void registAlarmNotification(Context context) {
        // Cancel first so that, when the computed time is in the past, no older alarm remains.
        cancelAlarm(context, NotificationCalendar.class);

        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(new Date());

        // 12時以降の場合は翌日を基準に考える
        if (currentCal.get(Calendar.HOUR_OF_DAY) >= ALARM_TIME_HOUR_12) {
            currentCal.add(Calendar.DATE, 1);
        }

        // アラームをセット（登録済みであれば上書き）
        setAlarm(
                context,
                createIntent(context, NotificationCalendar.class, context.getString(R.string.remind_schedule)),
                currentCal,
                0,
                ALARM_TIME_HOUR_12,
                NotificationCalendar.REQUEST_CODE_OFFSET);
    }
}
