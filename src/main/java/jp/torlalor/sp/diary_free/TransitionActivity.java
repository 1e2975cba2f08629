/*
 * Handles a launch by data URI that carries a `passcode` query parameter for moving data over from
 * a server backup. Without a URI, the activity goes straight to LoginActivity. Otherwise a popup
 * asks for confirmation: OK starts BackupManager.restoreFreeTransitionDataFromServer with the
 * passcode and mRestoreListener, and the cancel button goes to login. The listener shows a spinner
 * on start. On error it shows a message and finishes, and on success it clears the first-run
 * preference flags and then leads to login.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;

/**
 * 引き継ぎ確認ページ
 *
 */
public class TransitionActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		addAddress(getString(R.string.page_TransitionActivity));
		super.onCreate(savedInstanceState);
		// The login layout sits behind the popup while the user decides.
		setContentView(R.layout.login);

		// パラメータ取得
		final Uri uri = getIntent().getData();

		// The activity was launched without a link, so there is no passcode and it falls back to
		// the login screen.
		if (uri == null) {
			startLoginActivity();
			// Returning here prevents the popup from being built after finish has been requested.
			return;
		}

		// getQueryParameter gives null when the parameter is absent, and that value is passed on
		// to the restore call unchanged.
		final String strPassCode = uri.getQueryParameter("passcode");

		// ポップアップ
		final Dialog dialog = new Dialog(this, R.style.Theme_PopupDialog);
		LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = factory.inflate(R.layout.dialog_popup, null, false);

		TextView textHtml = (TextView) view.findViewById(R.id.text_popup_date);
		textHtml.setText(Html.fromHtml(getString(R.string.free_transition_transfer_free)));
		((TextView) view.findViewById(R.id.text_popup_date)).setGravity(Gravity.LEFT);

		view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The restore reports progress only through mRestoreListener, so the popup can be
				// dismissed right after it is started.
				new BackupManager(TransitionActivity.this).restoreFreeTransitionDataFromServer(strPassCode, mRestoreListener);
				dialog.dismiss();
			}
		});

		((Button) view.findViewById(R.id.button_return)).setText(R.string.com_cancel);

		view.findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				startLoginActivity();
			}
		});

		dialog.setContentView(view);
		// Not cancelable, so the user must pick OK or cancel; back or an outside touch cannot
		// leave the screen half-handled.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * バックアップ復元リスナ
	 */
	private BackupManager.OnRestoreListener mRestoreListener = new BackupManager.OnRestoreListener() {
		// Held so hideProgressDialog can dismiss it; null whenever no spinner is showing.
		private ProgressDialog mProgressDlg = null;

		@Override
		public void onStart() {
			mProgressDlg = new ProgressDialog(TransitionActivity.this);
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.setting_twitter_auth_wait));
			mProgressDlg.setCancelable(false);
			mProgressDlg.show();
		}

		@Override
		public void onError(final String message) {
			// The spinner is removed before the error dialog so the two never overlap.
			hideProgressDialog();
			AlertDialog.Builder dialog = new AlertDialog.Builder(TransitionActivity.this);

			dialog.setTitle(R.string.setting_error_title);
			dialog.setMessage(R.string.menu_backup_4_error_2);
			dialog.setPositiveButton(R.string.com_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// 引継ぎ画面を終了
					finish();
				}
			});
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		public void onSuccess() {
			hideProgressDialog();

			// 同期成功時、初回インストールフラグ、初回登録フラグを落とす
			final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean("first_install", false);
			editor.putBoolean("first_register", false);
			// commit writes synchronously, so the cleared flags are stored before the login screen
			// can read them.
			editor.commit();

			// 引き継ぎ完了ダイアログ表示
			final AlertDialog.Builder dialog = new AlertDialog.Builder(TransitionActivity.this);
			dialog.setMessage(Html.fromHtml(getString(R.string.free_transition_transfer_complete)));
			dialog.setPositiveButton(R.string.com_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// ログイン画面に遷移
					startLoginActivity();
				}
			});
			dialog.setCancelable(false);
			dialog.show();
		}

		// The null check lets this run when onStart never showed a spinner, and nulling the field
		// makes a second call do nothing.
		private void hideProgressDialog() {
			if (mProgressDlg != null) {
				mProgressDlg.dismiss();
				mProgressDlg = null;
			}
		}
	};

	/**
	 * ログイン画面に遷移します
	 */
	private void startLoginActivity() {
		// ログイン画面に遷移
		Intent intent = new Intent(TransitionActivity.this, LoginActivity.class);
		startActivity(intent);
		// Finishing means back from login does not return to this screen.
		finish();
	}
}
