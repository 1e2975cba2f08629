/*
 * Keeps one shared instance that decides whether to show a review prompt and shows it, using a
 * boolean default preference as the gate. checkSeiri reads recent calendar rows and may set that
 * preference. isReviewAlert returns true only while the preference is unset or false.
 * showReviewAlert builds and shows the dialog, then sets the preference. The close listener is
 * told once when the dialog is left by either button or by cancel.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import jp.torlalor.sp.diary_free.R;

public class ReviewAlertManager {
    private Context mContext;
    private OnCloseListener mCloseListener;
    private final static String PREF_KEY_IS_REVIEW = "is_review_v2";
    private static ReviewAlertManager mThisInstance;

    private ReviewAlertManager(Context context) {
        mContext = context;
    }

    /**
     * The stored context is replaced on every call, so the dialog and the preferences always use
     * the caller's latest context.
     */
    public static ReviewAlertManager getInstance(Context context) {
        if (mThisInstance == null) {
            mThisInstance = new ReviewAlertManager(context);
        }
        mThisInstance.mContext = context;
        return mThisInstance;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    /**
     * Sets the preference, which silences the prompt, when the query returns two rows, or when it
     * returns one row whose latest entry has a non-empty end date. An empty result leaves the
     * preference unchanged.
     */
    public void checkSeiri() {
        DbHelper helper = new DbHelper(mContext.getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        ArrayList<DataCalender> list;
        try {
            DbCalenderManager calendarManager = new DbCalenderManager(db);
            list = calendarManager.getList("str_seiri_date<>''", "date_target DESC", "2", mContext.getString(R.string.com_tani_taion));
        } finally {
            // Closing in finally releases the database even when getList throws; the exception
            // still propagates, so the size checks are skipped.
            db.close();
        }
        if (list.size() == 2) {
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREF_KEY_IS_REVIEW, true).commit();
        }else if(!list.isEmpty()){
            if(list.get(0).str_seiri_end_date != null &&
                    !list.get(0).str_seiri_end_date.isEmpty()){
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREF_KEY_IS_REVIEW, true).commit();
            }
        }
    }

    public boolean isReviewAlert() {
        boolean isReview = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_KEY_IS_REVIEW, false);
        return !isReview;
    }

    public void showReviewAlert() {
        Resources resource = mContext.getResources();
        final float dimention = resource.getDisplayMetrics().density;

        // Rounds density to whole pixels: density 1.5 gives 2.0, so 2 px, and 0.75 gives 1.25, so
        // 1 px.
        final int oneDpPixel = (int)(dimention * 1 + 0.5f);
        int padding = oneDpPixel * 5;
        // Raw pixels, not scaled by density, are added to the title's top and bottom padding.
        int padding2 = 10;

        TextView tvTitle = new TextView(mContext);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(Html.fromHtml(mContext.getString(R.string.ReviewAlertTitle)));
        tvTitle.setPadding(padding, padding + padding2, padding, padding + padding2);
        tvTitle.setTextColor(resource.getColor(R.color.dialog_title));
        tvTitle.setTextSize(22);

        TextView tvMessage = new TextView(mContext);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setText(Html.fromHtml(mContext.getString(R.string.ReviewAlertMessage)));
        tvMessage.setPadding(padding, padding, padding, padding);
        tvMessage.setTextSize(18);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
        builder.setCustomTitle(tvTitle);
        builder.setView(tvMessage);
        builder.setPositiveButton(R.string.ReviewAlertPositiveButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = mContext.getString(R.string.AppUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
                notifyOnClose();
            }
        });

        builder.setNeutralButton(R.string.ReviewAlertNeutralButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyOnClose();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                notifyOnClose();
            }
        });

        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();
        // The buttons exist only once the dialog is shown, so their colours and size are set here;
        // the positive button's text grows by 6 dp worth of pixels.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button btnPositive =  alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                float textSize = btnPositive.getTextSize();
                btnPositive.setTextColor(mContext.getResources().getColor(R.color.review_alert_positive_button));
                btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + oneDpPixel * 6);

                Button btnNeutral  = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                btnNeutral.setTextColor(mContext.getResources().getColor(R.color.review_alert_neutral_button));
            }
        });

        alertDialog.show();

        // Written as soon as the dialog appears, whatever the user picks, so later isReviewAlert
        // calls return false.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREF_KEY_IS_REVIEW, true).commit();
    }

    /**
     * Clears the listener after calling it, so a second close event can't notify it again until a
     * new listener is set.
     */
    private void notifyOnClose() {
        if (mCloseListener != null) {
            mCloseListener.onClose(this);
            mCloseListener = null;
        }
    }

    public interface OnCloseListener {
        public void onClose(ReviewAlertManager sender);
    }
}
