/*
 * Gives the store lists a list view class of their own that behaves as
 * BodyTemperatureRecordItemListView and adds only its two constructors.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.util.AttributeSet;

/**
 *	ストア画面（アイコン・スキン）のリスト用ListView
 *	レイアウト中の例外を無視する体温入力画面のListViewと同じもの
 */
public class StoreItemListView extends BodyTemperatureRecordItemListView {

	public StoreItemListView(Context context) {
		super(context);
	}

	public StoreItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
