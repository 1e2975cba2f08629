/*
 * ListView that swallows an IllegalStateException thrown while laying out children, so that layout
 * pass is dropped instead of crashing; other exceptions still propagate.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 *	体温入力画面のListViewがエラーではじかれた時用のclass
 */
public class BodyTemperatureRecordItemListView extends ListView {

	public BodyTemperatureRecordItemListView(Context context) {
		super(context);
	}

	public BodyTemperatureRecordItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void layoutChildren() {
		try {
			super.layoutChildren();
		} catch (IllegalStateException e) {
			// レイアウト中の例外は無視する
		}
	}
}
