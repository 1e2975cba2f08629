/*
 * Lets the user type a message and send it with ApiConnection.sendConsulMail under the "message"
 * key. The reply is shown in an OK-only dialog. On success the field is cleared and the dialog
 * shows the response's "message"; on failure it shows the response's "error".
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

import jp.co.welnolio.rhythm_diary.lib.ApiConnection;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsulActivity extends BaseActivity {

    /**
     * Builds the VIEW intent that opens this screen.
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, ConsulActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already has the layout id when that
        // call runs.
        inflateLayoutId = R.layout.consul;
        super.onCreate(savedInstanceState);

        // 背景のスキン対応を行う
        DesignParam dp = DesignParam.getInstance(this);
        final EditText message = (EditText) findViewById(R.id.str_consul_worries);
        setBackgroundDrawable(message, dp.loadFrameBorderOneButton());

        View btn_send = findViewById(R.id.btn_cunsul_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = message.getText().toString();
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("message", msg);
                // The text is sent as typed, including when it is empty.
                getApiConnection().sendConsulMail(params, new ApiConnection.OnConnectionTaskResultListener() {
                    @Override
                    public void onResult(boolean success, JSONObject response) {
                        if (success) {
                            message.setText("");
                            // If the expected key is missing, the JSONException is printed and no
                            // dialog appears; the field has already been cleared by then.
                            try {
                                new AlertDialog.Builder(ConsulActivity.this)
                                    .setMessage(response.getString("message"))
                                    .setPositiveButton(R.string.com_ok, null)
                                    .show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                new AlertDialog.Builder(ConsulActivity.this)
                                    .setMessage(response.getString("error"))
                                    .setPositiveButton(R.string.com_ok, null)
                                    .show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the action bar title each time the screen resumes.
        setActionBarTitle(getString(R.string.consul_title), null);
    }

}
