/*
 * Shows a settings screen with three switches that turn period, ovulation and medicine-alarm
 * notifications on or off. Each switch starts in the state its notification class reports, and
 * only then gets a listener, which runs the matching enable or disable method. The period and
 * ovulation enable paths store their settings and open a message-edit dialog. If the user cancels
 * a dialog, the switch is set back to unchecked, which fires the listener again and runs the
 * disable path. The medicine path stores its minutes and message and registers the alarm without
 * any dialog.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.NotificationHairan;
import jp.co.welnolio.rhythm_diary.lib.NotificationSeiri;
import jp.co.welnolio.rhythm_diary.lib.NotificationTakingMedicine;
import jp.co.welnolio.rhythm_diary.lib.NotifyMessageEditDialog;

public class SettingNotificationActivity extends BaseActivity {

    private Switch switchSeiri;
    private Switch switchHairan;
    protected Switch switchTakingMedicine;

    /**
     * Builds an ACTION_VIEW intent that targets this activity, so callers can open the screen
     * without knowing its class details.
     */
    public static Intent createIntent(Context context){
        Intent intent = new Intent(context, SettingNotificationActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        return intent;

    }

    /**
     * These fields are set before super.onCreate so they already hold values when
     * BaseActivity.onCreate runs; the title is set afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        addAddress(getString(R.string.page_SettingActivity));
        MaternityManager.mMaternityEtsuran = false;
        location = Location.SETTING;
        inflateLayoutId = R.layout.setting_notification;
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.setting_notification),null);

        //生理通知スイッチ設定
        switchSeiri = (Switch)findViewById(R.id.setting_notification_switch_seiri);
        // The saved state is applied before the listener is attached, so restoring a checked
        // switch does not start the enable dialogs.
        switchSeiri.setChecked(NotificationSeiri.isNotification(this));//通知設定に合わせてチェック状態を設定
        switchSeiri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    enableNotifySeiri();
                }else{
                    disableNotifySeiri();
                }
            }
        });

        //排卵通知スイッチ設定
        switchHairan = (Switch)findViewById(R.id.setting_notification_switch_hairan);
        switchHairan.setChecked(NotificationHairan.isNotification(this));//通知設定に合わせてチェック状態を設定
        switchHairan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    enableNotifyHairan();
                }else{
                    disableNotifyHairan();
                }
            }
        });

        //内服アラーム通知スイッチ設定
        switchTakingMedicine = (Switch)findViewById(R.id.setting_notification_switch_medicine);
        switchTakingMedicine.setChecked(NotificationTakingMedicine.isNotification(this));//通知設定に合わせてチェック状態を設定
        switchTakingMedicine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    enableNotifyTakingMedicine();
                }else{
                    disableNotifyTakingMedicine();
                }
            }
        });

        // Runs once, after all three switches are wired up.
        checkNotificationPermission(false);
    }//onCreate

    /**
     * 生理通知のスイッチのチェック状態を設定します。
     */
    private void setRadioNotifySeiri(boolean isChecked){
        // CompoundButton.setChecked calls the listener only when the state actually changes, so
        // this can re-enter the enable or disable path. Passing the state the switch already has
        // does nothing.
        switchSeiri.setChecked(isChecked);
    }
    /**
     * 排卵通知のスイッチのチェック状態を設定します。
     */
    private void setRadioNotifyHairan(boolean isChecked){
        switchHairan.setChecked(isChecked);
    }
    /**
     * 内服アラーム通知のスイッチのチェック状態を設定します。
     */
    private void setRadioNotifyMedicine(boolean isChecked){
        switchTakingMedicine.setChecked(isChecked);
    }

    //----------------------------------------------------------------------------------------------
    // 生理通知機能
    //----------------------------------------------------------------------------------------------

    /**
     * 生理通知を有効にします。
     */
    private void enableNotifySeiri() {
        //何日前に通知させるかを選択
        String[] showItems = new String[]{getString(R.string.notify_3_days_before),getString(R.string.notify_7_days_before)};
        // Matches showItems index for index: choosing item 0 stores 3 days and item 1 stores 7.
        final int[] days = new int[]{3,7};
        // One listener instance is passed to the message dialog below. Setting the switch to false
        // fires the switch listener, which runs disableNotifySeiri and removes the days just
        // stored.
        NotifyMessageEditDialog.OnCancelListener onCancelListener =
                new NotifyMessageEditDialog.OnCancelListener() {
                    @Override
                    public void onCancel(NotifyMessageEditDialog dialog) {
                        // メッセージ入力をしなかった場合は通知設定を無効に戻す
                        setRadioNotifySeiri(false);
                    }
                };
        // Cancelling the day list (for example with back) reverts the switch the same way, so the
        // switch never stays on without a chosen day count.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.notify_notice_seiri)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // 日数を選択しなかった場合は通知設定を無効に戻す
                    setRadioNotifySeiri(false);
                }
            })
            .setItems(showItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For example, tapping the second item gives which = 1 and stores days[1] = 7.
                    NotificationSeiri.setNotificationDays(SettingNotificationActivity.this, days[which]);

                    //生理通知スイッチを設定する
                    setRadioNotifySeiri(true);

                    NotifyMessageEditDialog editDialog =
                            NotifyMessageEditDialog.newSeiriInstance();
                    editDialog.setOnCancelListener(onCancelListener);
                    editDialog.show(getSupportFragmentManager(), "NotifyMessageEditDialog");
                }
            });
        builder.show();
    }

    /**
     * 生理通知を無効にします。
     */
    private void disableNotifySeiri() {
        // Also runs when a dialog cancel reverts the switch. The following
        // setRadioNotifySeiri(false) then matches the current state and triggers nothing.
        NotificationSeiri.removeNotificationDays(this);
        //生理通知スイッチを設定する
        setRadioNotifySeiri(false);
    }

    //----------------------------------------------------------------------------------------------
    // 排卵通知機能
    //----------------------------------------------------------------------------------------------

    /**
     * 排卵通知を有効にします。
     */
    private void enableNotifyHairan() {
        // Ovulation always uses a fixed 3 days, with no choice dialog.
        NotificationHairan.setNotificationDays(this, 3);
        //排卵通知スイッチを設定する
        setRadioNotifyHairan(true);

        NotifyMessageEditDialog editDialog =
                NotifyMessageEditDialog.newHairanInstance();
        // Cancelling message entry unchecks the switch, which runs disableNotifyHairan through the
        // listener and removes the stored days.
        editDialog.setOnCancelListener(new NotifyMessageEditDialog.OnCancelListener() {
            @Override
            public void onCancel(NotifyMessageEditDialog dialog) {
                // メッセージ入力をしなかった場合は通知設定を無効に戻す
                setRadioNotifyHairan(false);
            }
        });
        editDialog.show(getSupportFragmentManager(), "NotifyMessageEditDialog");
    }

    /**
     * 排卵通知を無効にします。
     */
    private void disableNotifyHairan() {
        NotificationHairan.removeNotificationDays(this);
        //排卵通知スイッチを設定する
        setRadioNotifyHairan(false);
    }
    //----------------------------------------------------------------------------------------------
    // 内服薬アラーム機能
    //----------------------------------------------------------------------------------------------
    private void enableNotifyTakingMedicine(){
        // Unlike the other two, this path opens no dialog, so it has no cancel route that turns
        // the switch back off.
        final String MESSAGE = getString(R.string.text_notification_medicine);
        // The lead time is fixed at 30 minutes.
        NotificationTakingMedicine.setNotificationMinutes(this,30);
        setRadioNotifyMedicine(true);
        NotificationTakingMedicine.setNotificationMessage(this, MESSAGE);
        // Called last, after both the minutes and the message have been stored.
        NotificationTakingMedicine.registAlarmNotification(this);
    }

    private void disableNotifyTakingMedicine(){
        // Only the minutes setting is removed here. This method makes no call that changes the
        // stored message or the alarm registration.
        NotificationTakingMedicine.removeNotificationMinutes(this);
        setRadioNotifyMedicine(false);
    }
}
