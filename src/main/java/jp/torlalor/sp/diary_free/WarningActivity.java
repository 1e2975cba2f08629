/*
 * Hosts one of two confirmation dialogs on a transparent, action-bar-less window and reports the
 * user's choice to the caller through setResult before finishing. EXTRA_TYPE picks the dialog and
 * defaults to the alert dialog when there is no intent or extra. A type other than the two
 * constants shows no dialog. Confirming (positive button or end button) returns RESULT_OK.
 * Cancelling, the negative button or following a link returns RESULT_CANCELED.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActionBarActivity;
import jp.co.welnolio.rhythm_diary.lib.EndDialog;

public class WarningActivity extends AnalyticsTrackerActionBarActivity {
    public static final int TYPE_ALERT_DIALOG = 0;
    public static final int TYPE_END_DIALOG = 1;
    public static final String EXTRA_TYPE = "type";
    public static int WARNING_CODE = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        addAddress(getString(R.string.page_WarningActivity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warning);

        // A fully transparent background, so only the dialog is visible over the previous screen.
        PaintDrawable background = new PaintDrawable(Color.argb(0, 0, 0, 0));
        getWindow().setBackgroundDrawable(background);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        // A null intent or a missing extra both fall back to TYPE_ALERT_DIALOG.
        final int type = intent != null ? intent.getIntExtra(EXTRA_TYPE, TYPE_ALERT_DIALOG) : TYPE_ALERT_DIALOG;

        // Posting to the main looper shows the dialog only after onCreate has returned and the
        // window is set up.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                case TYPE_ALERT_DIALOG:
                    showAlertDialog();
                    break;

                case TYPE_END_DIALOG:
                    showEndDialog();
                    break;
                }
            }
        });
    }

    private void showAlertDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.warning_finish_title)
                .setMessage(R.string.warning_finish_content);

        dialog.setPositiveButton(R.string.com_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        dialog.setNegativeButton(R.string.warning_finish_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // Maps cancellation to the same result as the negative button, so the caller sees two
        // outcomes only.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        // The alert dialog is cancelable, unlike the EndDialog, which relies only on its buttons.
        dialog.setCancelable(true);
        dialog.show();
    }

    private void showEndDialog() {
        EndDialog endDialog = EndDialog.newInstance(null);
        endDialog.setOnButtonClickListener(new EndDialog.OnButtonClickListener() {
            @Override
            public void onButtonLink(EndDialog dialog, String url) {
                // Opens the link with the VIEW action in a new task, then reports RESULT_CANCELED,
                // so following a link never counts as confirming.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override
            public void onButtonEnd(EndDialog dialog) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        endDialog.setOnCancelListener(new EndDialog.OnCancelListener() {
            @Override
            public void onCancel(EndDialog dialog) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        endDialog.setCancelable(false);
        // Shown through the support fragment manager under a fixed tag.
        endDialog.show(getSupportFragmentManager(), "EndDialog");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of the back key is consumed at the activity level; other key events go
        // through normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
