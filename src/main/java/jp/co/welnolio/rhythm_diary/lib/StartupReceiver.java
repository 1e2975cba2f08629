package jp.co.welnolio.rhythm_diary.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Bootの通知を受信するBroadcastListener
 * @see android.content.BroadcastReceiver
 *
 */
public class StartupReceiver extends BroadcastReceiver {

    /**
     * ブロードキャストインテントを受信すると呼び出されます。
     * ブロードキャストインテントを拾うには、AndroidManifest.xmlでintent-filterを設定する必要があります。
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // ローカライズを適用
        BaseActivity.localization(context);
        
        //アラーム通知を登録する
        NotificationAlarmReceiver.registAlarmNotificationAll(context);
    }
}
