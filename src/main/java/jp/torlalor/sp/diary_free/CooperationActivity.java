/*
 * Answers a cooperation request that arrives as a data URI with func=getphysio. It replies by
 * broadcasting a VIEW intent on a custom URI scheme and then finishes. Without an info parameter
 * it replies at once with the average cycle and the last period date. With one, it asks for
 * confirmation, saves the period through ApiConnection and replies with the connection user id.
 * Cancelling either dialog broadcasts a cancel action instead, and other requests or a missing URI
 * leave the screen open with nothing done.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActionBarActivity;
import jp.co.welnolio.rhythm_diary.lib.ApiConnection;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.SeiriManager;

public class CooperationActivity extends AnalyticsTrackerActionBarActivity {

    /** 処理中ダイアログ */
    private ProgressDialog mProgressDlg = null;
    /**
     * Created only when the launching intent has a URI, which every path that uses it goes
     * through.
     */
    private MaternityManager mMaternityMng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        if (uri != null) {
            mMaternityMng = new MaternityManager(this);
            if ("getphysio".equals(uri.getQueryParameter("func"))) {
                onRequestGetPhysio(uri);
            }
        }
    }

    private void onRequestGetPhysio(Uri uri) {
        // infoパラメータが無い場合は旧方式で連携する
        if (uri.getQueryParameter("info") == null) {
            // 生理情報をURLのクエリで渡す
            doGetPhysioV1();
            return;
        }

        // The dialog cannot be dismissed, so the user must pick OK, which saves and replies, or
        // cancel, which replies with the cancel action.
        new AlertDialog.Builder(this)
            .setMessage(R.string.lovememo_coop_message)
            .setPositiveButton(R.string.com_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doGetPhysioV2();
                }
            })
            .setNegativeButton(R.string.com_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    coopCancel();
                }
            })
            .setCancelable(false)
            .show();
    }

    private void doGetPhysioV1() {
        launchLoveMemo(1);
    }

    /**
     * Shows the spinner, then asks ApiConnection to save the period. On success it replies with
     * version 2. On error it offers a retry, which calls this method again, or a cancel. onEnd
     * hides the spinner.
     */
    private void doGetPhysioV2() {
        showProgress();

        ApiConnection conn = new ApiConnection(this);
        conn.startConnectionSaveMyPeriod(new ApiConnection.OnSaveMyPeriodResultListener() {
            @Override
            public void onSuccess() {
                launchLoveMemo(2);
            }

            @Override
            public void onError() {
                new AlertDialog.Builder(CooperationActivity.this)
                    .setMessage(R.string.lovememo_coop_error_message)
                    .setPositiveButton(R.string.com_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doGetPhysioV2();
                        }
                    })
                    .setNegativeButton(R.string.com_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            coopCancel();
                        }
                    })
                    .setCancelable(false)
                    .show();
            }

            @Override
            public void onEnd() {
                hideProgress();
            }
        });
    }

    /**
     * Builds "?cycle=" with the average cycle and, only when a last period date exists, "&date="
     * with that date as eight yyyyMMdd digits. For example, an average of 28 with no date gives
     * "?cycle=28".
     */
    private String makeQueryResPhysioV1() {
        SeiriManager mng = new SeiriManager(this);

        StringBuffer buffer = new StringBuffer("?cycle=")
                .append(mng.getAvgSeiriDate());
        if (mng.getLastSeiriDate() != null) {
            buffer.append("&date=")
                .append(DateFormat.format("yyyyMMdd", mng.getLastSeiriDate()).toString());
        }

        return buffer.toString();
    }

    private String makeQueryResPhysioV2() {
        return new StringBuffer("?user_id=")
                .append(mMaternityMng.getConnectionUserId()).toString();
    }

    /**
     * api 1 or 2 chooses the query, and any other value sends the bare scheme. The reply goes out
     * as a broadcast rather than an activity start, and the screen finishes right after.
     */
    private void launchLoveMemo(int api) {
        String scheme = "lovememocoop://";
        if (api == 1) {
            scheme += makeQueryResPhysioV1();
        } else if (api == 2) {
            scheme += makeQueryResPhysioV2();
        }

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(scheme));
        sendBroadcast(intent);
        finish();
    }

    private void coopCancel() {
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse("lovememocoop://?action=cancel"));
        sendBroadcast(intent);
        finish();
    }

    /**
     * 通信中ダイアログを表示します.
     */
    private void showProgress() {
        // Dismisses any earlier dialog first, so retries from the error dialog never stack
        // spinners.
        hideProgress();

        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDlg.setMessage(getString(R.string.com_communication));
        mProgressDlg.setCancelable(false);
        mProgressDlg.show();
    }

    /**
     * 通信中ダイアログ表示を消します.
     */
    private void hideProgress() {
        // The null check lets this run safely when no dialog is showing, as it does on the first
        // showProgress call.
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }

}
