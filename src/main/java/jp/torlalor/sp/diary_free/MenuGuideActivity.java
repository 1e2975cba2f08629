/*
 * Shows a dialog with a custom layout and reports the user's choice to the caller. The OK button
 * finishes with RESULT_OK. The cancel button, or cancelling the dialog, finishes without setting a
 * result. The activity has no content of its own, so its lifetime follows the dialog.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class MenuGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The dialog's content view is inflated with no parent and attached through setView.
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        View dialogView = inflater.inflate(R.layout.dialog_menu_guide_ad, null);

        alertDialogBuilder.setTitle(R.string.menu_guide_ad_title);
        alertDialogBuilder.setView(dialogView);

        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        final AlertDialog menuAlert = alertDialogBuilder.create();
        menuAlert.show();

        // The buttons are looked up after show(), because an AlertDialog builds its content views
        // only when it is shown.
        Button button_cancel = (Button) menuAlert.findViewById(R.id.button_cancel);
        Button button_ok = (Button) menuAlert.findViewById(R.id.button_ok);

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuAlert.dismiss();
                // The result is set before finish so that the caller receives RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuAlert.dismiss();
                finish();
            }
        });
    }
}
