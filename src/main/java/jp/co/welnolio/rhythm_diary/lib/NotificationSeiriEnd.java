/*
 * Arms a reminder at a fixed distance from the next date reported by SeiriManager, with the text
 * R.string.remind_forget_input_period. registAlarmNotification always cancels first and then
 * re-arms only when the "mode" preference is "mode_normal" or "mode_pregnancy" and a next date
 * exists. Because the cancel comes first, every early return leaves no alarm of this class. The
 * day count is the constant NOTIFICATION_DAYS and is not stored in preferences.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

///生理入力信頼期間終了間近通知をするクラス.
public class NotificationSeiriEnd extends NotificationAlarmReceiver {

    ///入力信頼期間終了日数
    public static final int NOTIFICATION_DAYS = 7;
    //! リクエストコードベース
    public static final int REQUEST_CODE_OFFSET = 41;

    ///生理通知日数を取得する.（固定値を返す）
    /*!
     @param[in] context コンテキスト
     @return 固定の通知日数
     */
    private static int getNotificationDays(Context context) {
    	// The constant 7 means the notifyDays <= 0 test in registAlarmNotification does not fire
    	// as long as this value stays positive.
    	return NOTIFICATION_DAYS;
    }

    ///生理通知を設定しているか？（通常モード・妊娠モード以外はfalseをかえす）
    /*!
     @param[in] context コンテキスト
     @retval 真 生理通知を行う
     @retval 偽 生理通知を行わない
     */
    private static boolean isNotification(Context context) {
    	//設定読み込み
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	// A missing "mode" key yields null, which falls through to false.
    	String mode = pref.getString("mode", null);
	    
	    //通常モード・妊娠モード以外は false
	    if(mode != null && 
	       (mode.equals("mode_normal") || mode.equals("mode_pregnancy"))) {
	    	return true;
	    }
	    
	    return false;
	}

    ///生理通知のアラームを登録する.
    /*!
     @param[in] context コンテキスト
     @note 通知処理のため、アラームの登録されていたものがすべて破棄される<br/>
     */
    public static void registAlarmNotification(Context context) {
        // いったん notification を cancel する.
        cancelAlarm(context, NotificationSeiriEnd.class);

        // Returning here, after the cancel above, leaves no alarm for any other mode.
        if(!isNotification(context)) {
            return;
        }
        final int notifyDays = getNotificationDays(context);
        if(notifyDays <= 0) {
            // 日数が 0 の場合は生理通知処理を無効化する.
            return;
        }

        final SeiriManager manager = new SeiriManager(context);
		// null means there is no data to compute a next date from, and the alarm stays cancelled.
		final Calendar nextday = manager.getCalendarNextSeiriDate();
		if(nextday == null) {
			// 生理データなし.
			return;
		}

        // Intent 生成.
        final Intent intent = createIntent(context, NotificationSeiriEnd.class, context.getString(R.string.remind_forget_input_period));

        // The count is negated here, so setAlarm gets -7, whereas NotificationSeiri passes its
        // count as a positive number; 12 and REQUEST_CODE_OFFSET (41) are passed on unchanged.
        setAlarm(context, intent, nextday, -(notifyDays), 12, REQUEST_CODE_OFFSET);
    }
}
