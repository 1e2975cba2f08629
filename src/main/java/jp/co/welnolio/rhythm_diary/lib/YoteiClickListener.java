/*
 * Handles taps on schedule rows and a long-press style menu for one entry, opening
 * YoteiViewActivity for the stored year, month and day. The clicked view's id doubles as the
 * schedule id, with ADD_NEW_COLUMN_LINE meaning a new entry. showSelector offers edit, delete and
 * tweet, reading and deleting through DbYoteiManager. Every path casts the context to
 * BaseActivity, so the listener must be built with one.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;
import jp.torlalor.sp.diary_free.YoteiViewActivity;

/**
 * 予定追加・編集リスナー
 *
 */
public class YoteiClickListener implements View.OnClickListener {

	/** 新規追加時のID */
	public static final int ADD_NEW_COLUMN_LINE = Integer.MIN_VALUE;

	private Context from;
	private int month;
	private int day;
	private int year;

	public YoteiClickListener(Context context, int year, int month, int day) {
		from = context;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public void onClick(View v) {
		// The view id is widened to long; any id other than the sentinel is treated as an existing
		// schedule id.
		long id = v.getId();
		if (id == ADD_NEW_COLUMN_LINE) {
			// 新規追加
			editYotei(null);
		}
		else {
			// 設定画面起動
			editYotei(id);
		}
	}

	/**
	 * The dialog's item index follows the array order: 0 edits, 1 deletes, anything else tweets.
	 */
	public void showSelector(final long id) {
		final CharSequence[] items = {
				from.getString(R.string.com_edit),
				from.getString(R.string.com_delete),
				from.getString(R.string.com_twitter) };
		AlertDialog.Builder builder = new AlertDialog.Builder(from);
		builder.setTitle(R.string.com_menu);
		// Captured so the anonymous dialog listener can call the private editYotei.
		final YoteiClickListener listener = this;
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				DbYoteiManager dbyotei = new DbYoteiManager(from);
				if (item == 0) {
					// 編集
					listener.editYotei(id);
				}
				else if (item == 1) {
					// 削除
					dialog.dismiss();
					// After deleting, a toast confirms and reDraw refreshes the screen.
					dbyotei.delete(id);
					Toast.makeText(from, from.getString(R.string.com_deleted), Toast.LENGTH_SHORT).show();
					((BaseActivity)from).reDraw();
				}
				else {
					// Twitterに送信
					SharedPreferences savedValues = from.getSharedPreferences("settings", Context.MODE_PRIVATE);
					// Tweeting requires the "twitter" flag in the "settings" preferences; it
					// defaults to false when absent.
					boolean isTwit = savedValues.getBoolean("twitter", false);
					if (isTwit == false) {
						((BaseActivity)from).showAlert(R.string.com_twitter_not_set);
					}
					else {
						String message;
						DataYotei dataYotei = dbyotei.get(id);
						message = dataYotei.getMessage();
						// Newlines are removed without a space, so "a\nb" becomes "ab".
						message = message.replace("\n", "");
						String hashtag = from.getString(R.string.twitter_hashtag);
						// An empty message shows an alert and returns before anything is tweeted.
						if (message.length() > 0) {
							// ツイート用フォーマット作成
							Calendar cal = dataYotei.getDateTime();
							// Without a date, the message is tweeted as is, with no date prefix
							// and no hashtag.
							if (cal != null) {
								// Calendar.MONTH counts from 0, hence +1; DAY_OF_WEEK runs 1 to 7,
								// so -1 indexes the week array from 0.
								String date = from.getString(R.string.com_date_string_mdw, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), from.getResources().getStringArray(R.array.week)[cal.get(Calendar.DAY_OF_WEEK) - 1]);
								if (dataYotei.getTime() != null) {
									date += from.getString(R.string.com_date_string_time, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
								}
								message = date + message;
								// 指定文字数に調整
								String maxlength = from.getResources().getString(R.string.twitter_maxlength);
								// Integer.parseInt throws NumberFormatException if the resource is
								// not numeric.
								int max = Integer.parseInt(maxlength);
								int i = message.length();
								// Leaves room for the hashtag: with max 140 and a 10-character
								// hashtag, text is cut to 130 characters, so the total never
								// exceeds max.
								if (i > max - hashtag.length()) {
									i = max - hashtag.length();
								}
								message = message.substring(0, i) + hashtag;
							}
						}
						else {
							((BaseActivity)from).showAlert(R.string.com_twitter_not_yotei_message);
							return;
						}
						((BaseActivity)from).tweetMessage(message);
					}
				}
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back clears the selection mark; returning false lets the dialog still handle the
				// key and close.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					// メニュー選択状況クリア
					((BaseActivity)from).setSelector(-1);
				}
				return false;
			}
		});
		// The row is marked as selected only after the dialog is shown.
		builder.create().show();
		((BaseActivity)from).setSelector(id);
	}

	/**
	 * 予定表示画面に遷移
	 * @param targetId 表示・変更対象の予定ID (null時は新規追加)
	 */
	private void editYotei(Long targetId) {
		Intent intent = new Intent(from, YoteiViewActivity.class);
		intent.putExtra("TARGET_YEAR", year);
		intent.putExtra("TARGET_MONTH", month);
		intent.putExtra("TARGET_DAY", day);
		if (targetId != null) {
			// ID_YOTEI is sent only when editing; its absence tells the target screen to create a
			// new entry.
			intent.putExtra("ID_YOTEI", (long)targetId);
		}
		// setCaller returns the intent to start, so its result replaces the local one.
		intent = ((BaseActivity)from).setCaller(intent);
		from.startActivity(intent);
	}
}
