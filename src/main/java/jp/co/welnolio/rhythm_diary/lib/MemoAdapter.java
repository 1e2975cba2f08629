/*
 * Builds each memo row: a title label, an optional animated icon, and the memo's first line or a
 * prompt when the item is flagged tap-to-register. The layout id passed to the constructor is used
 * only when it is the menu layout; any other id falls back to the list layout.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.viewDeco.GifView;
import jp.torlalor.sp.diary_free.R;

public class MemoAdapter extends ArrayAdapter<DataMemo> {
	private ArrayList<DataMemo> items;
	private DataMemo item;
	private LayoutInflater inflater;
	private Context context;
	private int mTextViewResourceId;

	public MemoAdapter(Context context, int textViewResourceId,
			ArrayList<DataMemo> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mTextViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// The layout is chosen only when no recycled view is offered. Reused rows keep their
		// earlier state, so both branches below set the icon's visibility and the title drawable.
		if (view == null) {
			if (mTextViewResourceId == R.layout.monthly_schedule_menu_yotei) {
				view = inflater.inflate(mTextViewResourceId, null);
			}else{
				view = inflater
						.inflate(R.layout.list_yotei, null);
			}
		}

		DesignParam designParam = DesignParam.getInstance(context);

		TextView labelTitle = (TextView) view
				.findViewById(R.id.list_label_title);

		labelTitle.setText(this.getContext().getString(R.string.label_text_memo));
		labelTitle.setTextColor(designParam.loadKinouLabelBaseColor());

		// This field is overwritten on every call and only holds the row being drawn.
		item = items.get(position);

		if (item != null) {

			GifView gifIcon = (GifView) view
					.findViewById(R.id.img_icon);
			// A file path takes priority over a resource id when both are set. With an icon the
			// title drops its drawable; without one, the memo image is shown on the title's left.
			if (item.getIconResId() != null || item.getIconPath() != null) {
				String iconPath = item.getIconPath();
				if(iconPath != null){
					gifIcon.setGif(iconPath);
				}else{
					gifIcon.setGif(item.getIconResId().intValue());
				}
				gifIcon.setVisibility(View.VISIBLE);
				gifIcon.play();
				labelTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				gifIcon.setVisibility(View.GONE);
				labelTitle.setCompoundDrawablesWithIntrinsicBounds(designParam.loadCalendarMemoImage(), null, null,
						null);
			}
			TextView message = (TextView) view.findViewById(R.id.str_message);
			// Layouts without a message view skip the text.
			if (message != null) {
				String str;
				if (item.isTapToRegist()) {
					str = this.getContext().getString(R.string.com_tap_memo);
				} else {
					str = item.getMessage().trim();
				}
				// 改行以降を使わない
				int index = str.indexOf("\n");
				// Only the first line is shown: "Buy milk\nand bread" becomes "Buy milk".
				if (index >= 0) {
					str = str.substring(0, index);
				}
				message.setText(str);
				if(item.isTapToRegist()){
					Resources res = context.getResources();
					message.setTextColor(res.getColor(R.color.text_data_not_set));
				}else{
					message.setTextColor(designParam.loadInputTextColor());
				}
			}
		}

		return view;
	}

    /**
     * A null view or drawable is ignored and does not clear the background.
     */
    protected void setBackgroundDrawable(View view, Drawable drawable) {
        if (view != null && drawable != null) {
            setBackground(view, drawable);
        }
    }

    private void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

}
