/*
 * Runs Twitter OAuth sign-in as a screen of its own. onCreate asks TwitterManager for a request
 * token, and the manager then opens the authorization page in a browser. The browser's callback
 * arrives through onNewIntent, which exchanges the verifier for an access token. mAuthSuccess,
 * mOnStop and the progress dialog field carry state between lifecycle callbacks and listener
 * callbacks. The screen finishes on any error, when the user confirms a result dialog, or in the
 * browser-result case that onActivityResult checks.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import jp.torlalor.sp.diary_free.R;

public class TwitterAuthActivity extends Activity {

	private TwitterManager mTwitterMng;
	
	private boolean mAuthSuccess = false;
    private boolean mOnStop = false;
    private ProgressDialog mProgressDlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTwitterMng = new TwitterManager(this);	
		
		startOAuth();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The failure dialog shows only when no progress dialog is up, the activity isn't
		// finishing and sign-in hasn't succeeded. On the first start, the progress dialog already
		// exists because AsyncTask runs onPreExecute before execute returns.
		if(mProgressDlg != null || isFinishing() || mAuthSuccess) {
			return;
		}
		
        new AlertDialog.Builder(this)
        .setTitle(R.string.setting_twitter_auth_result)
        .setMessage(R.string.setting_twitter_auth_failure)
        .setCancelable(false)
        .setNeutralButton(
        		R.string.com_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                		finish();
                    }
                }
            ).show();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Marks that the activity was stopped since the last browser result.
		mOnStop = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		/* ブラウザ起動数が2以上で、停止を経ずに結果が返った場合は終了する */
		if(mOnStop == false && mTwitterMng.getLaunchBrowserCount() > 1) {
			finish();
		}
        // Reset after every result, so the next check only sees stops that happen after it.
        mOnStop = false;
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// The manager ignores intents that aren't its callback. Otherwise it shows progress during
		// the token exchange, then either shows a success dialog or finishes with no message on
		// error.
		mTwitterMng.setOAuthCallbackIntent(intent, new TwitterManager.OnResultListener(){
			@Override
			public void onStart() {
				showProgressDialog(getString(R.string.setting_twitter_auth_progress), getString(R.string.setting_twitter_auth_wait));
			}
			@Override
			public void onSuccess() {
        		hideProgressDialog();
        		// Set before the dialog so a later onStart does not show the failure dialog over
        		// it.
        		mAuthSuccess = true;
                new AlertDialog.Builder(TwitterAuthActivity.this)
                .setTitle(R.string.setting_twitter_auth_result)
                .setMessage(R.string.setting_twitter_auth_success)
                .setCancelable(false)
                .setNeutralButton(
                		R.string.com_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                        		finish();
                            }
                        }
                    ).show();
			}
			@Override
			public void onError(int errorType) {
        		hideProgressDialog();
        		finish();
			}});
	}
	
	private void showProgressDialog(String title, String msg) {
		// Dismisses any earlier dialog first, so at most one is tracked. The new one is
		// indeterminate and can't be cancelled.
		hideProgressDialog();
		mProgressDlg = ProgressDialog.show(this, title, msg, true, false);
	}
	
	private void hideProgressDialog() {
		if(mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}
	
	private void startOAuth() {
		mTwitterMng.startOAuth(new TwitterManager.OnResultListener(){
			@Override
			public void onStart() {
				showProgressDialog(getString(R.string.setting_twitter_auth_progress), getString(R.string.setting_twitter_auth_wait));
			}
			@Override
			public void onSuccess() {
        		// Only hides the progress dialog, because the manager opens the browser after this
        		// callback and sign-in is not finished yet.
        		hideProgressDialog();
			}
			@Override
			public void onError(int errorType) {
        		hideProgressDialog();
        		finish();
			}});
	}
}
