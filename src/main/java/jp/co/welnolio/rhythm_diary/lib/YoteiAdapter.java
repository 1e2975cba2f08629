/*
 * Binds each DataYotei schedule entry into a list row, inflating one of two row layouts depending
 * on the resource id passed to the constructor. getView sets the label, then either an animated
 * GIF icon or a static calendar image, then a single-line message prefixed by the entry's time.
 * Rows flagged as tap-to-register show a prompt in place of the message.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.viewDeco.GifView;
import jp.torlalor.sp.diary_free.R;

/**
 * スケジュール用アダプタ
 *
 */
public class YoteiAdapter extends ArrayAdapter<DataYotei> {

	/**
	 * Holds whichever entry getView bound last; each call overwrites it before use.
	 */
	private DataYotei item;
	private ArrayList<DataYotei> items;
	private int mTextViewResourceId;
	private LayoutInflater inflater;
	private Context context;

	public YoteiAdapter(Context context, int textViewResourceId, ArrayList<DataYotei> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		items = objects;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTextViewResourceId = textViewResourceId;
	}

	/**
	 * 項目画面作成
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Only the schedule-menu layout is honoured as passed; any other constructor id falls
			// back to list_yotei. A recycled convertView keeps the layout it was first inflated
			// with.
			if (mTextViewResourceId == R.layout.monthly_schedule_menu_yotei) {
				view = inflater.inflate(mTextViewResourceId, null);
			}
			else {
				view = inflater.inflate(R.layout.list_yotei, null);
			}
		}
		DesignParam dp = DesignParam.getInstance(context);

		// 項目タイトル
		TextView labelText = (TextView)view.findViewById(R.id.list_label_title);
		labelText.setText(context.getString(R.string.label_text_yotei));
		labelText.setTextColor(dp.loadKinouLabelBaseColor());

		item = items.get(position);
		if (item != null) {
			GifView picIcon = (GifView)view.findViewById(R.id.img_icon);
			// With neither a GIF path nor a resource id, the GIF view is removed from layout and
			// the theme's static calendar image sits left of the label instead.
			if (item.getIconResId() == null && item.getIconPath() == null) {
				// アニメーション画像が未設定
				picIcon.setVisibility(View.GONE);
				labelText.setCompoundDrawablesWithIntrinsicBounds(dp.loadCalendarYoteiImage(), null, null, null);
			}
			else {
				String iconPath = item.getIconPath();
				// A file path takes priority over a bundled resource id when both are set.
				if (iconPath != null) {
					picIcon.setGif(iconPath);
				}
				else {
					picIcon.setGif(item.getIconResId());
				}
				picIcon.setVisibility(View.VISIBLE);
				picIcon.play();
				// Clears the static image, which a recycled row may still carry from an entry
				// without a GIF.
				labelText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}

			TextView messageStr = (TextView)view.findViewById(R.id.str_message);
			// The lookup is null-checked, so a row layout without str_message skips message
			// binding.
			if (messageStr != null) {
				if (item.isTapToRegist()) {
					messageStr.setText(R.string.com_tap_yotei);
					messageStr.setTextColor(context.getResources().getColor(R.color.text_data_not_set));
				}
				else {
					String time = "";
					if (item.getTime() != null) {
						Calendar cal = item.getDateTime();
						time = context.getString(R.string.com_date_string_time, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
					}
					else {
						// A fixed run of dashes and spaces stands in for the time when none is
						// set.
						time = "  --:--    ";
					}
					// 項目名
					String msg = item.getMessage().trim();
					String nlStr = "\n";
					int nlPos = msg.indexOf(nlStr);
					if (nlPos >= 0) {
						msg = msg.substring(0, nlPos);
					}
					messageStr.setText(time + msg);
					messageStr.setTextColor(dp.loadInputTextColor());
				}
			}
		}
		return view;
	}

	protected void setBackgroundDrawable(View view, Drawable drawable) {
		if(view != null && drawable != null) {
			setBackground(view, drawable);
		}
	}

	private void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
}
