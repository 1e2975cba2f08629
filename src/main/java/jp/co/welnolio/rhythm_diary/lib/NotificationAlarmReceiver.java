/*
 * Base BroadcastReceiver for alarm-driven reminders. Subclasses schedule through the static
 * helpers createIntent, setAlarm and cancelAlarm, each keyed by the class's REQUEST_CODE_OFFSET.
 * When an alarm fires, onReceive takes the message extra and the receiver's simple class name and
 * posts a notification that opens LoginActivity with that name as an extra. It then calls
 * registAlarmNotificationAll, so every posted reminder reschedules all six reminder kinds.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

/**
 * 各種通知の基底となるクラス
 */
public abstract class NotificationAlarmReceiver extends BroadcastReceiver {
    /**
     * Extra key carrying the simple class name of the firing receiver into LoginActivity.
     */
    public static final String EXTRA_COMPORNENT = "compornentName";
    private static final String EXTRA_MESSAGE = "message";
    /**
     * Fallback request code for cancelAlarm; Class.getField also finds this inherited public
     * field, so a subclass without its own constant resolves to 0.
     */
    public static final int REQUEST_CODE_OFFSET = 0;

    public static final int ALARM_TIME_HOUR_10 = 10;
    public static final int ALARM_TIME_HOUR_12 = 12;

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        // Example: component jp.co.welnolio.rhythm_diary.lib.NotificationCalendar splits on
        // literal dots and gives NotificationCalendar.
        String compornent = intent.getComponent().getClassName();
        final String[] splitCompornent = compornent.split("\\.");
        // クラス名のみ取得
        final String className;
        if (splitCompornent.length > 0) {
            className = splitCompornent[splitCompornent.length - 1];
        } else {
            className = compornent;
        }

        showNotification(context, message, className);
    }

    private void showNotification(final Context context, final String message, String className) {
        // Intent
        String packageName = context.getPackageName();
        final Intent notifyIntent = new Intent();
        // The target class is built from the runtime package name plus .LoginActivity.
        notifyIntent.setClassName(packageName, packageName + ".LoginActivity");
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.setAction(Intent.ACTION_MAIN);
        notifyIntent.putExtra(EXTRA_COMPORNENT, className);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // version 26 設定
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from API 26; creating one whose id already exists does not
        // add a duplicate, so doing this on every notification is harmless.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(context.getString(R.string.channel_id), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(context.getString(R.string.channel_id));
        }

        // The PendingIntent request code is className.hashCode(), so each reminder kind gets its
        // own content intent and FLAG_UPDATE_CURRENT refreshes only that kind's extras.
        Notification notification = builder
                .setContentTitle(context.getString(R.string.app_name_for_icon))
                .setContentText(message)
                .setTicker(message)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(ContextCompat.getColor(context, R.color.push_accent_color))
                .setContentIntent(PendingIntent.getActivity(context, className.hashCode(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true).build();

        // 通知
        int notificationId;
        // Calendar and SeiriEnd get fixed ids 2 and 3; every other kind shares the resource id of
        // R.string.app_name, so those replace one another in the shade.
        switch (className) {
            case "NotificationCalendar":
                notificationId = 2;
                break;
            case "NotificationSeiriEnd":
                notificationId = 3;
                break;
            default:
                notificationId = R.string.app_name;
        }

        // Posting comes before rescheduling, so the notification appears even if registering the
        // next alarms fails.
        mNotificationManager.notify(notificationId, notification);

        // 次回アラームの登録
        registAlarmNotificationAll(context);
    }

    /**
     * アラームの発行予約を設置（発行予定日のdayOffset日前の指定時刻）
     * @param context       コンテキスト
     * @param intent        アラームで利用するIntent
     * @param targetCal     アラーム発行予定のカレンダー
     */
    protected static void setAlarm(Context context, Intent intent, Calendar targetCal, int dayOffset, int offsetHour, int requestCode) {

        // Mutates the caller's Calendar. Example: day 15 with dayOffset 3 and offsetHour 10
        // becomes day 12 at 10:00:00.000.
        targetCal.add(Calendar.DATE, -dayOffset);
        targetCal.set(Calendar.HOUR_OF_DAY, offsetHour);
        targetCal.set(Calendar.MINUTE, 0);
        targetCal.set(Calendar.SECOND, 0);
        targetCal.set(Calendar.MILLISECOND, 0);

        setAlarm(context, intent, targetCal, requestCode);
    }

    /**
     * アラームの発行予約を設置
     * @param context       コンテキスト
     * @param intent        アラームで利用するIntent
     * @param targetCal     アラーム発行予定のカレンダー
     */
    protected static void setAlarm(Context context, Intent intent, Calendar targetCal, int requestCode) {
        Calendar currentDate = Calendar.getInstance();

        // 発行日が過去に対して発行を設定しない
        if (currentDate.getTimeInMillis() >= targetCal.getTimeInMillis()) {
            Log.d("NotificationAlarmReceiver", "setAlarm cancel " + intent.getClass().getSimpleName() + " > " + DateFormat.format("yyyy-MM-dd HH:mm:ss", targetCal));
            return;
        }
        Log.d("NotificationAlarmReceiver", "setAlarm " + intent.getClass().getSimpleName() + " > " + DateFormat.format("yyyy-MM-dd HH:mm:ss", targetCal));

        // A PendingIntent with the same request code and same component matches the existing one
        // (extras are ignored for matching); AlarmManager.set then replaces that alarm instead of
        // adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, and from API 19 set may deliver the alarm late.
        am.set(AlarmManager.RTC, targetCal.getTimeInMillis(), pendingIntent);
    }

    /**
     * アラームの設置を解除
     * @param context       コンテキスト
     * @param clazz         アラーム通知したいクラス
     */
    protected static void cancelAlarm(Context context, Class<?> clazz) {
        // Matches the alarm by the receiver's request code and extras-free intent equality. The
        // empty message does not affect which PendingIntent is found.
        int requestCode;
        try {
            // Reads the public static REQUEST_CODE_OFFSET through reflection, so each subclass's
            // own constant (for example 1 or 21) is used.
            requestCode = clazz.getField("REQUEST_CODE_OFFSET").getInt(null);
        } catch (ReflectiveOperationException e) {
            requestCode = REQUEST_CODE_OFFSET;
        }
        cancelAlarm(context, clazz, requestCode);
    }

    /** Cancels the receiver's alarm armed under requestCode. */
    protected static void cancelAlarm(Context context, Class<?> clazz, int requestCode) {
        // getBroadcast returns the matching PendingIntent or creates one, so cancel always gets a
        // non-null argument.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, createIntent(context, clazz, ""), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * 通知を行うBroadcastReceiverへのインテントを作成
     * @param context       コンテキスト
     * @param clazz         通知を行いたいクラス
     * @param message       通知メッセージ
     * @return              Intent
     */
    protected static Intent createIntent(Context context, Class<?> clazz, String message) {
        // An explicit component is what onReceive later reads back to get the class name.
        Intent intent = new Intent(context, clazz);
        intent.putExtra(EXTRA_MESSAGE, message);
        return intent;
    }

    /**
     * 対象日の生理データが存在するSeiriManagerを取得
     * @param context       コンテキスト
     * @param dayOffset     カレンダー日オフセット
     * @return              SeiriManager
     */
    protected static SeiriManager getTargetSeiriManager(Context context, int dayOffset) {
        Calendar targetDate = Calendar.getInstance();
        targetDate.add(Calendar.DATE, dayOffset);

        // Example: dayOffset 3 called at 11:00 targets 4 days ahead; called at 09:00 it targets 3
        // days ahead.
        if (targetDate.get(Calendar.HOUR_OF_DAY) >= 10) {
            // 10時以降の場合は翌日を基準に考える
            targetDate.add(Calendar.DATE, 1);
        }

        SeiriManager seiriMng = new SeiriManager(context);
        DataCalender data = new DataCalender();
        // Calendar months are zero-based, hence the +1 before formatting the query date.
        data.date_target = context.getString(R.string.com_query_string_day, targetDate.get(Calendar.YEAR), targetDate.get(Calendar.MONTH) + 1, targetDate.get(Calendar.DATE));

        seiriMng.getDateOfSeiriData(data, true);
        // The manager is returned after getDateOfSeiriData has loaded data for that date, so
        // callers query predictions on the same instance.
        return seiriMng;
    }

    /**
     * 全通知のアラームを登録済みの場合は解除
     * 現状の設定に合わせて設置する
     * @param context コンテキスト
     */
    static public void registAlarmNotificationAll(Context context) {
        // Each subclass either re-arms its own alarm or cancels it according to its current
        // settings.
        NotificationSeiri.registAlarmNotification(context);
        NotificationHairan.registAlarmNotification(context);
        NotificationTakingMedicine.registAlarmNotification(context);
        NotificationMaternityMedical.registAlarmNotification(context);
        NotificationSeiriEnd.registAlarmNotification(context);
        NotificationCalendar.registAlarmNotification(context);
    }
}
