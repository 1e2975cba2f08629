/*
 * Edits one memo for a date, made of free text and an optional icon that is either a resource ID
 * or an image path. onCreateView runs setExtras, which loads the stored memo when the intent
 * carries a nonzero memo ID and hides the delete button otherwise; icon and text extras then
 * override the stored values. When hosted by MemoEditActivity, onPause writes the date, ID, icon,
 * text and caller back into that activity's intent, so a rebuilt view gets the unsaved input back
 * through setExtras. save requires text or an icon, and delete behaves differently depending on
 * the host.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.DataMemo;
import jp.co.welnolio.rhythm_diary.lib.DbMemoManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;
import jp.co.welnolio.rhythm_diary.lib.ScheduleFragment;
import jp.co.welnolio.rhythm_diary.lib.TextLengthWatcher;

/**
 * メモ編集画面Fragment
 */
public class MemoEditFragment extends ScheduleFragment{

	/** メモデータID */
	public static final String EXTRAS_MEMO = "ID_MEMO";

	/** 削除時の戻り値 */
	public static final int RESULT_CODE_DELETE = 1000;

	/** Extras : アイコン（リソースIDまたは画像のパス） */
	private static final String EXTRAS_ICON = "memo_icon";

	/** Extras : メモの内容 */
	private static final String EXTRAS_TEXT = "memo_text";

	/** メモデータ */
	private DataMemo data;

	/** メモID */
	private long memoId;

	/** 呼び出し元 **/
	private String caller;

	/**
	 * Viewを生成
	 * @param inflater レイアウトインフレータ
	 * @param container コンテナ
	 * @param savedInstanceState 保存データ
	 * @return View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		mLayout = inflater.inflate(R.layout.memo_edit, container, false);
		// Runs after inflation because it fills views inside mLayout.
		setExtras();

		Button btn_icon = ((Button) mLayout.findViewById(R.id.btn_icon));
		Button btn_release = ((Button) mLayout.findViewById(R.id.btn_release));
		Button btn_save = ((Button) mLayout.findViewById(R.id.btn_memo_save));
		Button btn_delete = ((Button) mLayout.findViewById(R.id.btn_memo_delete));

		btn_icon.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		// Attached to the memo text field.
		new TextLengthWatcher((EditText)mLayout.findViewById(R.id.str_memo));

		// デザイン
		DesignParam design = DesignParam.getInstance(getActivity());
		setBackgroundDrawable((TextView)mLayout.findViewById(R.id.title_icon), design.loadKinouLabelBackGround());
		((TextView)mLayout.findViewById(R.id.title_icon)).setTextColor(design.loadKinouLabelTextColor());
		setBackgroundDrawable((TextView)mLayout.findViewById(R.id.title_memo), design.loadKinouLabelBackGround());
		((TextView)mLayout.findViewById(R.id.title_memo)).setTextColor(design.loadKinouLabelTextColor());

		setBackgroundDrawable(btn_icon, design.loadButton());
		btn_icon.setTextColor(design.loadButtonTextColor());
		setBackgroundDrawable(btn_release, design.loadButton());
		btn_release.setTextColor(design.loadButtonTextColor());
		setBackgroundDrawable(btn_save, design.loadButton());
		btn_save.setTextColor(design.loadButtonTextColor());
		setBackgroundDrawable(btn_delete, design.loadButton());
		btn_delete.setTextColor(design.loadButtonTextColor());
		// フレーム
		setBackgroundDrawable((EditText)mLayout.findViewById(R.id.str_memo), design.loadFrameBorderOne());

		// オーナーに通知
		if (mListener != null) {
			// The owner is told only after all buttons and design settings are in place.
			mListener.onSetView();
		}

		return mLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers a new memo and a stored ID whose record was not found: a fresh memo is made for
		// the fragment's date in milliseconds.
		if (data == null) {
			data = new DataMemo(getDateClone().getTimeInMillis());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_prev) {
			// Closes the screen only when hosted by MemoEditActivity; in any other host the button
			// does nothing here.
			if(getActivity() instanceof MemoEditActivity){
				getActivity().finish();
			}

		} else if (id == R.id.btn_icon) {
			showIcon();

		} else if (id == R.id.btn_release) {
			removeIcon();

		} else if (id == R.id.btn_memo_save) {
			save();

		} else if (id == R.id.btn_memo_delete) {
			delete();

		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving state into the intent means setExtras, which reads the same keys, restores it
		// when the view is built again.
		if(getActivity() instanceof MemoEditActivity){
			Intent intent = getActivity().getIntent();
			intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
			intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
			intent.putExtra("TARGET_DAY", getDate(Calendar.DAY_OF_MONTH));
			intent.putExtra(EXTRAS_MEMO, memoId);
			// The resource ID is preferred; with no icon the key is removed so a stale icon is not
			// restored.
			if (id_icon != null) {
				intent.putExtra(EXTRAS_ICON, id_icon);
			} else if (mPathIcon != null){
				intent.putExtra(EXTRAS_ICON, mPathIcon);
			} else {
				intent.removeExtra(EXTRAS_ICON);
			}
			intent.putExtra(EXTRAS_TEXT,((EditText) mLayout.findViewById(R.id.str_memo)).getText().toString());
			intent.putExtra("caller",caller);
			getActivity().setIntent(intent);
		}
	}

	/**
	 * Extras情報取得
	 */
	private void setExtras() {
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			caller = extras.getString("caller");
			memoId = extras.getLong(EXTRAS_MEMO);
			// Zero, which is also what getLong returns when the key is absent, means a new memo.
			if (memoId != 0) {
				addAddress(getString(R.string.page_MemoEditActivity_edit));
				DbMemoManager mm = new DbMemoManager(getActivity());
				data = mm.get(memoId);
				if (data != null) {
					EditText editText = (EditText) mLayout.findViewById(R.id.str_memo);
					editText.setText(data.getMessage());
					// A stored resource ID takes priority over a stored image path.
					if (data.getIconResId() != null || data.getIconPath() != null) {
						Long idIcon = data.getIconResId();
						String path = data.getIconPath();
						if (idIcon != null) {
							setIcon(idIcon.intValue());
						} else {
							setIcon(path);
						}
					}
				}
			} else {
				addAddress(getString(R.string.page_MemoEditActivity_regist));
				// メモを新規作成の場合は削除ボタンを非表示にする
				Button btnDelete = (Button) mLayout.findViewById(R.id.btn_memo_delete);
				btnDelete.setVisibility(View.GONE);
			}
			// The icon extra is read first as a number (-1 when absent), then as a string; a
			// number wins if both are present.
			long id = extras.getLong(EXTRAS_ICON, -1);
			String path = extras.getString(EXTRAS_ICON);
			if (id != -1 || path != null) {
				if (id != -1) {
					setIcon((int)id);
				} else {
					setIcon(path);
				}
			}
			// Text from the intent replaces the stored message, so unsaved edits from onPause win
			// over the database copy.
			if (extras.getString(EXTRAS_TEXT) != null) {
				EditText editText = (EditText) mLayout.findViewById(R.id.str_memo);
				editText.setText(extras.getString(EXTRAS_TEXT));
			}
		}
	}

	/**
	 * メモの保存
	 */
	private void save() {
		String letter = ((EditText) mLayout.findViewById(R.id.str_memo)).getText().toString();
		// A message of only spaces with no icon counts as empty, e.g. "   " with no icon shows the
		// required-field dialog.
		if (letter.trim().length() <= 0 && id_icon == null && mPathIcon == null) {
			// 必須項目が設定されていない場合
			DialogManager.create(getActivity(), R.string.memo_title_memo, R.string.memo_required).show();
		} else {
			// An image path takes priority over a resource ID when both are set.
			if (mPathIcon != null) {
				data.setIcon(mPathIcon);
			} else {
				data.setIcon(id_icon);
			}
			data.setMessage(((EditText) mLayout.findViewById(R.id.str_memo)).getText().toString());
			DbMemoManager db = new DbMemoManager(getActivity());
			db.save(data);
			Toast.makeText(getActivity(), R.string.com_saved, Toast.LENGTH_SHORT).show();
			// Inside MemoEditActivity the screen closes; in other hosts the listener is told a
			// memo was registered.
			if(getActivity() instanceof MemoEditActivity){
				getActivity().finish();
			}else{
				mListener.onRegist();
			}
		}
	}

	/**
	 * メモの削除
	 */
	private void delete() {
		// When hosted by MemoEditActivity, this branch does not touch the database; it returns
		// RESULT_CODE_DELETE to the caller and closes.
		if(getBase() instanceof MemoEditActivity){
			getActivity().setResult(RESULT_CODE_DELETE);
			getActivity().finish();
		}else{
			DbMemoManager db = new DbMemoManager(getActivity());
			// Otherwise the memo is removed directly by its ID and the listener, if set, is
			// notified.
			db.delete(memoId);
			Toast.makeText(getActivity(), getString(R.string.com_deleted), Toast.LENGTH_SHORT).show();
			if(mListener != null){
				mListener.onDelete();
			}
		}
	}
}
