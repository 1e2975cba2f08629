/*
 * Binds DataYotei entries into yotei_list rows for a schedule list, showing an optional animated
 * GIF icon and the entry's message. Every row except the last prefixes the message with its time
 * when one is set; the last row shows the message alone.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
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
 * 予定リスト用アダプタ
 *
 */
public class YoteiListAdapter extends ArrayAdapter<DataYotei> {

	/**
	 * Overwritten on every getView call with the entry being bound.
	 */
	private DataYotei item;
	private ArrayList<DataYotei> items;
	private LayoutInflater inflater;
	private Context context;

	public YoteiListAdapter(Context context, int textViewResourceId, ArrayList<DataYotei> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		items = objects;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 項目画面作成
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
				view = inflater.inflate(R.layout.yotei_list, null);
		}
		item = items.get(position);
		if (item != null) {
			GifView picIcon = (GifView)view.findViewById(R.id.img_icon);
			if (item.getIconResId() == null && item.getIconPath() == null) {
				// アニメーション画像が未設定
				picIcon.setVisibility(View.INVISIBLE);
			}
			else {
				String iconPath = item.getIconPath();
				if (iconPath != null) {
					picIcon.setGif(iconPath);
				}
				else {
					picIcon.setGif(item.getIconResId());
				}
				picIcon.setVisibility(View.VISIBLE);
				picIcon.play();
			}
			TextView messageStr = (TextView)view.findViewById(R.id.str_message);
			if (messageStr != null) {
				// The position check is against the list size, so whichever entry is last gets no
				// time prefix regardless of its data.
				if (items.size() - 1 == position) {
					// メッセージ本体のみ表示
					messageStr.setText(item.getMessage().trim());
				}
				else {
					String time = "";
					if (item.getTime() != null) {
						Calendar cal = item.getDateTime();
						time = context.getString(R.string.com_date_string_time, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
					}
					// Unlike the schedule adapter, the full trimmed message is shown, newlines
					// included, and no placeholder appears when time is null.
					messageStr.setText(time + item.getMessage().trim());
				}
			}
			TextView termStr = (TextView)view.findViewById(R.id.str_term);		// 期間
		}
		return view;
	}
}
