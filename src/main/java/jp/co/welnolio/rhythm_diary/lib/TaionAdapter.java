/*
 * Fills the body-temperature list rows from DataCalender records, inflating list_row for any row
 * that is not recycled. Row 0 always shows its record's temperature string alone, in the not-set
 * colour. Every other row shows the date followed by the temperature and unit. Each row then gets
 * a frame drawable from DesignParam that depends on where the row sits in the list.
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

import jp.torlalor.sp.diary_free.R;

/**
 * 体温のアダッター
 */
public class TaionAdapter extends ArrayAdapter<DataCalender> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<DataCalender> items;
    /**
     * Holds the record of the row bound most recently; each getView call replaces it.
     */
    private DataCalender item;

    public TaionAdapter(Context context, int resourceId, ArrayList<DataCalender> items) {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup paramGroup) {
        DesignParam dparam = DesignParam.getInstance(getContext());

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.list_row, null);
        }

        item = items.get(position);
        if (item != null) {
            TextView tv_mes = (TextView) view.findViewById(R.id.str_message);
            if (tv_mes != null) {
                if (position == 0) { //履歴が無いときは、「体温データがありません」を表示
                    // Row 0 is a message row whatever its record holds; its str_taion text is
                    // shown as is.
                    tv_mes.setText(item.str_taion);
                    tv_mes.setTextColor(context.getResources().getColor(R.color.text_data_not_set));

                } else { // 履歴があるときには、体温のデータを表示
                    // The text is "year/month/day", then two spaces, a colon and two spaces, then
                    // the temperature and the unit with a space between them.
                    String taion = item.getStrYear() + "/" + item.getStrMonth() + "/" + item.getStrDay() + "  :  " + item.str_taion + " " + item.str_tani;
                    tv_mes.setText(taion);
                    tv_mes.setTextColor(dparam.loadInputTextColor());
                }
            }
        }

        // Frames are picked by position. A single row gets the one-button frame. With three rows,
        // row 0 gets the top frame, row 1 the middle frame and row 2 the bottom frame.
        if (getCount() == 1) {
            //　１行しかボタンがないので一番上にも、一番下にもなります。
            setBackgroundDrawable(view, dparam.loadFrameBorderOneButton());
        } else {
            if (position == 0) {
                //1行目のボタンの時：一番上に
                setBackgroundDrawable(view, dparam.loadFrameBorderTopButton());
            } else if (position == getCount() - 1) {
                //最後の要素の場合は一番下とする
                setBackgroundDrawable(view, dparam.loadFrameBorderBottomButton());
            } else {
                //上にも下にも置かなくていい場合
                setBackgroundDrawable(view, dparam.loadFrameBorderButton());
            }
        }
        return view;
    }

    private void setBackgroundDrawable(View view, Drawable drawable) {
        // A null drawable leaves the view's current background in place, which on a recycled row
        // is the frame from its earlier position.
        if (view == null || drawable == null) {
            return;
        }

        setBackground(view, drawable);
    }

    private void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
