/*
 * Shows one scheduled entry loaded from the database by ID, with its message, optional GIF icon
 * and time, and offers a menu to edit, delete or tweet it. The entry ID and caller arrive as
 * intent extras, and onResume reloads the entry each time so changes made in the edit screen
 * appear on return. onPause writes the shown date, caller, ID and whether the menu was open back
 * into the activity's intent, which onCreate reads to reopen the menu. The back key, the prev
 * button and delete all start the caller's screen when it is known, then finish.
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
import jp.co.welnolio.rhythm_diary.lib.DataYotei;
import jp.co.welnolio.rhythm_diary.lib.DbYoteiManager;
import jp.co.welnolio.rhythm_diary.viewDeco.GifView;

/**
 *  予定日の投稿内容を表示する場所
 */
public class YoteiViewActivity extends BaseActivity {
	/** 予定編集画面のリクエストコード */
	private static final int REQUEST_CODE_YOTEI_EDIT = 100;
	/** ダイアログ表示状態の保存キー */
	static final String yoteiDialogSelected = "yotei_dialog_selected";
	/**
	 * Kept so that onPause can record whether the menu is showing and onDestroy can dismiss it.
	 */
	private AlertDialog YoteiViewDialog;

	/** 呼び出し元 */
	private String caller;
	/** ID */
	private long yoteiId = 0;
	/** 表示コンテンツ(予定) */
	private DataYotei data;

	private boolean isDialogShowed = false;

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        addAddress(getString(R.string.page_YoteiViewActivity));
        setClickableSelected(true);
		location = BaseActivity.Location.CALENDAR;
		inflateLayoutId = R.layout.yotei_view;
		super.onCreate(savedInstanceState);

		LinearLayout tap = (LinearLayout) findViewById(R.id.taparea);
		tap.setClickable(true);
		tap.setOnClickListener(this);

		/* ダイアログ表示を復元する */
		Bundle extras = getIntent().getExtras();
		// The flag is the one onPause stored. The menu is reopened before onResume has loaded
		// data, but its handlers read data only when an item is tapped.
		if(extras != null) {
			boolean isYotei = extras.getBoolean(yoteiDialogSelected, false);
			if(isYotei) {
				day_next();
			}
		}
		Toast.makeText(this, getString(R.string.toast_message_yotei_detail), Toast.LENGTH_SHORT).show();
	}

	/**
	 * データを表示する
	 */
	private void setExtras() {
		/* 引数抜き取り */
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			caller = extras.getString("caller");
			yoteiId = extras.getLong("ID_YOTEI");
			// getLong returns 0 when the key is missing, so a missing ID also stops here and
			// leaves the views unchanged.
			if(yoteiId == 0) return;

			/* データ表示 */
			DbYoteiManager dbYotei = new DbYoteiManager(this);
			data = dbYotei.get(yoteiId);
			if(data == null) return;

			TextView view = (TextView) findViewById(R.id.str_yotei);
			Calendar cal = data.getDateTime();
			view.setText(data.getMessage());
			GifView giv = (GifView) findViewById(R.id.icon_yotei);
			// A file path takes priority over a resource ID when both are set; with neither, the
			// icon is hidden.
			if (data.getIconResId() != null || data.getIconPath() != null) {
				String url = data.getIconPath();
				if(data.getIconPath() != null) {
					giv.setGif(url);
				} else {
					giv.setGif(data.getIconResId());
				}
				giv.setVisibility(View.VISIBLE);
	            giv.play();
			} else {
				giv.setVisibility(View.INVISIBLE);
			}

			view = (TextView) findViewById(R.id.str_term);
			// Hour and minute come from getDateTime, but they are shown only when getTime is
			// non-null; otherwise a placeholder is displayed.
			if(data.getTime() != null) {
				view.setText(getString(R.string.com_date_string_time, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
			} else {
				view.setText("  --:--  ");
			}
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setActionBarTitle(getString(R.string.yotei_title_detail), getDateTitleString(Calendar.DAY_OF_MONTH));
		// Reloading here rather than in onCreate refreshes the views after returning from the edit
		// screen.
		setExtras();
	}

	/**
	 * ダイアログを立ち上げる
	 */
	private void day_next() {
		final CharSequence[] items = {
				getString(R.string.com_edit),
				getString(R.string.com_delete),
				getString(R.string.com_twitter)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.com_menu);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ボタンタッチ後の処理
				if(which != 1 && data == null) return;
				if(which == 0) {
					Intent intent = new Intent(YoteiViewActivity.this, YoteiEditActivity.class);
					intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
					intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
					intent.putExtra("TARGET_DAY", getDate(Calendar.DATE));
					intent.putExtra("ID_YOTEI", data.getId());
					startActivityForResult(intent, REQUEST_CODE_YOTEI_EDIT);
				} else if(which == 1) {
					delete();
				} else {
					int twitterMax = Integer.parseInt(getString(R.string.twitter_maxlength));
					String hashTag = getString(R.string.twitter_hashtag);
					// Newlines are removed before the length checks, so a message made only of
					// line breaks counts as empty.
					String message = data.getMessage().replace("\n", "");

					if (message.length() <= 0) {
						// Twitter用投稿内容が存在しない
						showAlert(R.string.com_twitter_not_yotei_message);
						return;
					} else if ((message.length() + hashTag.length()) > twitterMax) {
						// Twitterの文字制限を超えるなら自動でカット
						message = message.substring(0, (twitterMax - hashTag.length()));
					}
					tweetMessage(message + hashTag);
				}
			}
		});
		YoteiViewDialog = builder.create();
		YoteiViewDialog.show();

	}

	/**
	 * 消去の処理をする
	 */
	private void delete() {
		DbYoteiManager dbYotei = new DbYoteiManager(this);
		// Deletes by the stored ID whether or not the entry was loaded.
		dbYotei.delete(yoteiId);
		Toast.makeText(YoteiViewActivity.this, getString(R.string.com_deleted), Toast.LENGTH_SHORT).show();

		// 帰る
		if(caller != null) {
			startActivity(getCaller(caller));
		}
		finish();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_prev:
			// 帰る
			if(caller != null) {
				startActivity(getCaller(caller));
			}
			finish();
			return;
		case R.id.taparea:
			day_next();
			return;
		case R.id.btn_day_cal:
			startActivity(getCaller(caller));
			finish();
			return;
		}
		super.onClick(v);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 帰る
			if(caller != null) {
				startActivity(getCaller(caller));
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * @see jp.co.welnolio.rhythm_diary.lib.BaseActivity#setCaller(android.content.Intent)
	 */
	@Override
	public Intent setCaller(Intent intent) {
		// Adds the current caller to any intent the base class builds, so the next screen can
		// return to it.
		intent.putExtra("caller", caller);
		return super.setCaller(intent);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		/* Intentに値を保存 */
		Intent intent = getIntent();
		intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR)); // 表示してる日
		intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH)); // 表示してる日
		intent.putExtra("TARGET_DAY", getDate(Calendar.DATE)); // 表示してる日
		intent.putExtra("caller", caller);
		intent.putExtra("ID_YOTEI", yoteiId);

		/* 画面復元 */
		if(YoteiViewDialog != null) {
			// The showing state is read before setIntent, so a recreated activity finds the flag
			// in onCreate and reopens the menu.
			isDialogShowed = YoteiViewDialog.isShowing();
		} else {
			isDialogShowed = false;
		}
		intent.putExtra(yoteiDialogSelected, isDialogShowed);
		setIntent(intent);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if(YoteiViewDialog != null && YoteiViewDialog.isShowing()) {
			// A showing dialog is dismissed before the activity is destroyed.
			YoteiViewDialog.dismiss();
		}
		super.onDestroy();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_YOTEI_EDIT:
			switch (resultCode) {
			// The edit screen reported a deletion, so the entry is removed here too and the screen
			// returns to its caller.
			case YoteiEditFragment.RESULT_CODE_DELETE:
				// 消す処理
				delete();
				break;
			}
			break;
		}
	}
}
