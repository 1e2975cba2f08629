/*
 * Shows the medication schedule for one day and lets the user add, edit or delete entries.
 * onCreate fixes `_targetDate` once, either from the TARGET_YEAR/TARGET_MONTH/TARGET_DAY extras or
 * as today at midnight. It then wires the add button, the date label and the ad WebView. onResume
 * rebuilds the whole list from the database each time it runs. Each row's edit button and the add
 * button open TakingMedicineInputActivity with the same date, and a confirmed delete removes the
 * record and reruns onResume to redraw. Every listener reads `_targetDate`, so it must be set
 * before any row or button exists.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbTakingMedicineManager;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.NotificationTakingMedicine;

/**
 * 服薬管理画面 TOP
 *
 */
public class TakingMedicineTopActivity extends BaseActivity {
    public static final String EXTRAS_TARGET_DATE = "physical_condition_target_date";
    public final static int PAGE_CENTER = 10000;
    public final static int PAGE_MAX = 20000;
    /**
     * Container for the schedule rows; emptied and refilled on every onResume.
     */
    protected LinearLayout _takingMedicineSchedulesLayout;
    /**
     * Day whose schedules are listed, with the time part at midnight; null only until onCreate
     * assigns it.
     */
    protected Calendar _targetDate = null;

    /** 広告Webview処理クラス */
    private WebViewClient mWebViewClient = new WebViewClient() {
        // Set by any reported load error; nothing here clears it, so once true every later page
        // finish hides the ad view.
        private boolean mIsFailure = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Link handling is delegated to processUrl, and its boolean tells the WebView whether
            // the load was taken over.
            return processUrl(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onReceivedError fires before onPageFinished for a failed load, so the ad view is
            // hidden only once the failed page has finished.
            if (mIsFailure) {
                mWebView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl){
            mIsFailure = true;
        }
    };
    /** 広告WebView */
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These assignments come ahead of super.onCreate, so they are already set when the base
        // class's onCreate runs.
        addAddress(getString(R.string.page_TakingMedicineTopActivity));
        // Clears a shared static flag on MaternityManager each time this screen is created.
        MaternityManager.mMaternityEtsuran=false;

        super.location = Location.NONE;
        inflateLayoutId = R.layout.taking_medicine_top;
        super.onCreate(savedInstanceState);

        _takingMedicineSchedulesLayout = (LinearLayout) findViewById(R.id.taking_medicine_schedules);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _targetDate = GregorianCalendar.getInstance();
            // The extras carry a 1-based month, while Calendar.MONTH is 0-based: TARGET_MONTH 3
            // becomes 2 (March). A missing key reads as 0, and the lenient calendar rolls the
            // result, e.g. day 0 becomes the last day of the previous month.
            _targetDate.set(extras.getInt("TARGET_YEAR"), extras.getInt("TARGET_MONTH") - 1, extras.getInt("TARGET_DAY"), 0, 0, 0);
        }
        // Reached only when the intent had no extras; today is truncated to midnight so it matches
        // the time part set in the branch above.
        if (_targetDate == null) {
            _targetDate = GregorianCalendar.getInstance();
            _targetDate.set(Calendar.HOUR_OF_DAY, 0);
            _targetDate.set(Calendar.MINUTE, 0);
            _targetDate.set(Calendar.SECOND, 0);
            _targetDate.set(Calendar.MILLISECOND, 0);
        }

        Button addTakingMedicineButton = (Button) findViewById(R.id.add_taking_medicine_button);
        addTakingMedicineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TakingMedicineTopActivity.this, TakingMedicineInputActivity.class);
                // Converts back to the 1-based month that onCreate expects, so the input screen
                // gets the same date convention.
                intent.putExtra("TARGET_YEAR", _targetDate.get(Calendar.YEAR));
                intent.putExtra("TARGET_MONTH", _targetDate.get(Calendar.MONTH) + 1);
                intent.putExtra("TARGET_DAY", _targetDate.get(Calendar.DAY_OF_MONTH));
                startActivity(intent);
            }
        });

        // The date label's pattern comes from a string resource, so the displayed format is set
        // there and not in code.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.com_date_popup_dialog));
        ((TextView) findViewById(R.id.taking_medicine_schedule_date)).setText(sdf.format(_targetDate.getTime()));

        //アクションバー設定
        setActionBarTitle(getString(R.string.title_taking_medicine), null);

        // 広告
        mWebView = (WebView) findViewById(R.id.ad_webview);
        // The ad page needs JavaScript; the custom client routes link clicks to processUrl and
        // hides the view on load errors.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(mWebViewClient);
        loadAdWebView(mWebView, getBaseUrl() + "advertisement/takingmedicine1/_/");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Old rows are removed first, because this method runs again after each delete and on
        // every return to the screen; without the clear, rows would duplicate.
        _takingMedicineSchedulesLayout.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        DbTakingMedicineManager takingMedicineManager = new DbTakingMedicineManager(new DbHelper(this));
        // Passes 5, the same count that the check at the end uses to hide the registration area.
        ArrayList<DbTakingMedicineManager.Data> takingMedicineDataList = takingMedicineManager.get(_targetDate, 5);
        for (final DbTakingMedicineManager.Data dataTakingMedicine : takingMedicineDataList) {
            // Inflated without a parent and added right away, so each record gets its own
            // independent row view.
            View view = layoutInflater.inflate(R.layout.list_taking_medicine_schedule, null);
            // add SCHEDULE row
            _takingMedicineSchedulesLayout.addView(view);

            TextView takingMedicineName = (TextView) view.findViewById(R.id.label_medicine_name);
            takingMedicineName.setText(dataTakingMedicine.name);

            // `time` is a minute count: 510 gives hours 8 and minutes 30, shown as "08:30".
            int hours = dataTakingMedicine.time / 60;
            int minutes = dataTakingMedicine.time % 60;
            TextView medicineTime = (TextView) view.findViewById(R.id.label_taking_time);
            medicineTime.setText(String.format("%02d:%02d", hours, minutes));

            ImageButton editButton = (ImageButton) view.findViewById(R.id.takikng_medicine_edit_button);
            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(TakingMedicineTopActivity.this, TakingMedicineInputActivity.class);
                    intent.putExtra("TARGET_YEAR", _targetDate.get(Calendar.YEAR));
                    intent.putExtra("TARGET_MONTH", _targetDate.get(Calendar.MONTH) + 1);
                    intent.putExtra("TARGET_DAY", _targetDate.get(Calendar.DAY_OF_MONTH));
                    // Passes the record itself, so the input screen opens in edit mode for it;
                    // putExtra accepts it only because Data is Serializable or Parcelable.
                    intent.putExtra("physical_condition_data", dataTakingMedicine);
                    startActivity(intent);
                }
            });
            ImageButton deleteButton = (ImageButton) view.findViewById(R.id.takikng_medicine_delete_button);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Nothing is deleted until the positive button is pressed; the negative button
                    // only closes the dialog.
                    AlertDialog ad = DialogManager.create(TakingMedicineTopActivity.this, R.string.confirm_title, R.string.alertmessage_want_to_delete);
                    ad.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.com_cancel),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.com_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            DbTakingMedicineManager database = new DbTakingMedicineManager(new DbHelper(TakingMedicineTopActivity.this));
                            database.delete(dataTakingMedicine.id);
                            // Alarm notifications are registered again after the delete, and
                            // onResume is then called directly to rebuild the list from the
                            // database.
                            NotificationTakingMedicine.registAlarmNotification(TakingMedicineTopActivity.this);
                            TakingMedicineTopActivity.this.onResume();
                        }
                    });
                    ad.show();
                }
            });
        }

        // At five or more entries the registration area is hidden, so no further schedule can be
        // added from here.
        if (takingMedicineDataList.size() >= 5) {
            ((LinearLayout)findViewById(R.id.layout_regist_button_area)).setVisibility(View.GONE);
        } else {
            ((LinearLayout)findViewById(R.id.layout_regist_button_area)).setVisibility(View.VISIBLE);
        }
    }
}
