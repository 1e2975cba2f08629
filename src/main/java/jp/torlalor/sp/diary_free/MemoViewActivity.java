/*
 * Shows one memo's message and optional GIF icon, loaded through DbMemoManager from the ID_MEMO
 * extra on every resume. Tapping the tap area opens a menu dialog offering edit, delete and tweet.
 * onPause writes the date, caller, memo id and whether that dialog is open back into the Intent,
 * and onCreate reopens the dialog when the flag is set, so the menu survives recreation. Back,
 * prev and delete start the Intent built by getCaller from the caller extra when one exists, then
 * finish. Editing runs in MemoEditActivity for a result, and a delete result from there deletes
 * here as well.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DataMemo;
import jp.co.welnolio.rhythm_diary.lib.DbMemoManager;
import jp.co.welnolio.rhythm_diary.viewDeco.GifView;

public class MemoViewActivity extends BaseActivity {
	/**
	 * Matched in onActivityResult to recognise the return from the edit screen.
	 */
	static final private int REQUEST_CODE_MEMO_EDIT = 100;
	/**
	 * Intent extra key recording whether the menu dialog was showing when the screen paused.
	 */
	static final String memoDialogSelected = "memo_dialog_selected";
	private String caller;

	/**
	 * 0 means no memo is selected; setExtras then stops before any database lookup.
	 */
	private long memoId = 0;
	private DataMemo data;
	private AlertDialog memoViewDialog;
	private boolean isDialogShowed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		addAddress(getString(R.string.page_MemoViewActivity));
		setClickableSelected(true);

		this.location = Location.CALENDAR;
		this.inflateLayoutId = R.layout.memo_view;
		super.onCreate(savedInstanceState);

		LinearLayout taparea = (LinearLayout) findViewById(R.id.taparea);
		taparea.setClickable(true);
		taparea.setOnClickListener(this);

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// The flag was written by onPause, so a recreated screen reopens the menu the user had
			// open.
			boolean dialogSelected = extras.getBoolean(memoDialogSelected, false);
			if (dialogSelected) {
				day_next();
			}
		}

		Toast.makeText(this, getString(R.string.toast_message_memo_detail), Toast.LENGTH_SHORT).show();

	}

	private void setExtras() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			caller = extras.getString("caller");
			memoId = extras.getLong("ID_MEMO");

			// With id 0 nothing is loaded, and data keeps its earlier value, which is null on a
			// first load.
			if (memoId == 0)
				return;

			DbMemoManager manager = new DbMemoManager(this);
			data = manager.get(memoId);
			if (data != null) {
				TextView title = (TextView) findViewById(R.id.str_memo);
				title.setText(data.getMessage());
				GifView memoIcon = (GifView) findViewById(R.id.icon_memo);
				// The icon is hidden only when both the path and the resource id are null. When
				// both are set, the file path takes precedence.
				if (data.getIconResId() == null && data.getIconPath() == null) {
					memoIcon.setVisibility(View.INVISIBLE);
				} else {
					String iconPath = data.getIconPath();
					if (iconPath != null) {
						memoIcon.setGif(iconPath);
					} else {
						memoIcon.setGif(data.getIconResId());
					}
					memoIcon.setVisibility(View.VISIBLE);
					memoIcon.play();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title and the memo are reloaded on every resume, so changes made in the edit screen
		// show on return.
		setActionBarTitle(getString(R.string.memo_title_detail), getDateTitleString(Calendar.DATE));
		setExtras();
	}

	private void day_next() {
		CharSequence[] items;
		items = new CharSequence[] {
				getString(R.string.com_edit),
				getString(R.string.com_delete),
				getString(R.string.com_twitter),
		};

		// 項目選択ダイアログ
		AlertDialog.Builder builder = new AlertDialog.Builder(MemoViewActivity.this);
		builder.setTitle(R.string.com_menu);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Edit and tweet need a loaded memo. Delete (index 1) still runs when data is null
				// because it works from memoId alone.
				if (which != 1 && data == null) return;
				if (which == 0) {
					Intent i = new Intent(MemoViewActivity.this, MemoEditActivity.class);
					i.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
					i.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
					i.putExtra("TARGET_DAY", getDate(Calendar.DATE));
					i.putExtra("ID_MEMO", data.getId());
					startActivityForResult(i, REQUEST_CODE_MEMO_EDIT);
				} else if (which == 1){
					delete();
				} else {
					//ツイート
					int maxTwitterLength = Integer.parseInt(getString(R.string.twitter_maxlength));
					String hashTag = getString(R.string.twitter_hashtag);
					//改行コードを削除
					String msg = data.getMessage().replace("\n", "");
					if (msg.length() <= 0) {
						showAlert(R.string.com_twitter_not_memo_message);
						return;
					}
					if (msg.length() + hashTag.length() > maxTwitterLength) {
						msg = msg.substring(0, maxTwitterLength - hashTag.length());
					}
					msg += hashTag;
					tweetMessage(msg);
				}
			}
		});
		memoViewDialog = builder.create();
		memoViewDialog.show();
	}

	private void delete() {
		DbMemoManager manager = new DbMemoManager(this);
		// Deletes by memoId, shows a toast, returns to the caller if one is known, and closes.
		manager.delete(memoId);
		Toast.makeText(this,getString(R.string.com_deleted),Toast.LENGTH_SHORT).show();
		if(caller != null) {
			Intent intent = getCaller(caller);
			this.startActivity(intent);
		}
		this.finish();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (R.id.btn_prev == vId) {
			if(caller != null) {
				Intent intent = getCaller(caller);
				this.startActivity(intent);
			}
			finish();
		} else if (R.id.taparea == vId) {
			day_next();
		} else if (R.id.btn_day_cal == vId) {
			//当日カレンダーのイベント（カレンダーに戻る）
			Intent intent = getCaller(caller);
			this.startActivity(intent);
			this.finish();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 戻る  「keyCode == 4」 は「KeyEvent.KEYCODE_BACK」と等価
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(caller != null) {
				Intent intent = getCaller(caller);
				this.startActivity(intent);
			}
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Intent setCaller(Intent intent) {
		// This screen's caller is put into the outgoing Intent before the base class handles it,
		// so screens started through it can carry the caller on.
		intent.putExtra("caller", this.caller);
		return super.setCaller(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = this.getIntent();
		intent.putExtra("TARGET_YEAR", this.getDate(Calendar.YEAR));
		intent.putExtra("TARGET_MONTH", this.getDate(Calendar.MONTH));
		intent.putExtra("TARGET_DAY", this.getDate(Calendar.DATE));
		intent.putExtra("caller", this.caller);
		intent.putExtra("ID_MEMO", this.memoId);

		// The dialog counts as open only if it exists and is showing; this flag drives the reopen
		// in onCreate.
		isDialogShowed = memoViewDialog != null && memoViewDialog.isShowing();
		intent.putExtra(memoDialogSelected, isDialogShowed);

		this.setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// An open dialog is dismissed before the activity goes, so its window is not leaked.
		if (memoViewDialog != null && memoViewDialog.isShowing()) {
			memoViewDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == REQUEST_CODE_MEMO_EDIT) {
			// 編集画面でメモが削除された
			if (resultCode == MemoEditFragment.RESULT_CODE_DELETE) {
				delete();
			}
		}
	}
}
