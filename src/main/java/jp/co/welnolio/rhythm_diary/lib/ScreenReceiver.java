/*
 * On each broadcast it receives, re-applies the app's localization to the context. When the action
 * is screen-on, it then re-registers every alarm notification through NotificationAlarmReceiver.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ScreenReceiver extends BroadcastReceiver {

    /**
     * ブロードキャストインテントを受信すると呼び出されます。
     * ブロードキャストインテントを拾うには、AndroidManifest.xmlでintent-filterを設定する必要があります。
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // ローカライズを適用
        BaseActivity.localization(context);
        
        //画面点灯のインテントを受信したら通知を登録します。
        if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            // アラーム通知を登録する.
            NotificationAlarmReceiver.registAlarmNotificationAll(context);
        }
    }
}
