/*
 * Fills the rows of the period list from DataCalender records. getViewForList treats row 0 as a
 * registration prompt and hides all its data views. Each later row shows a label built from its
 * position, the start date, either the end date or a prompt to register it, and the day count to
 * the record at the next position. getView then hides the label, the icon and the interval on
 * every row after row 0, and removes the touch backgrounds of both dates. Colours and the icon
 * come from the DesignParam singleton. The app mode is read once, in the constructor.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import jp.torlalor.sp.diary_free.R;

/**
 * 生理リストのアダッター
 */
public class SeiriAdapter extends ArrayAdapter<DataCalender> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<DataCalender> items;
    /**
     * Holds the record of the row bound most recently; each getViewForList call replaces it.
     */
    private DataCalender item;
    /**
     * Read once from the default shared preferences under "mode"; an adapter that already exists
     * does not see a later change.
     */
    private String mode;

    public SeiriAdapter(Context context, int resourceId, ArrayList<DataCalender> items) {
        super(context, resourceId, items);

        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mode = PreferenceManager.getDefaultSharedPreferences(context).getString("mode", null);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup paramGroup) {

        View view = getViewForList(position, convertView, paramGroup);
        
        // getViewForList has already filled the row. For every row after row 0, this hides the
        // label, the icon and the interval, and setting the background to null removes whatever
        // touch drawable the start and end date views had.
        if (position != 0) {
            // 生理リストの１行目、絵文字、絵文字上の回数
            view.findViewById(R.id.str_kikan).setVisibility(View.GONE);
            view.findViewById(R.id.img_select_icon).setVisibility(View.GONE);
            view.findViewById(R.id.str_kaisu).setVisibility(View.GONE);
            
            // 最終生理日と終了日のタッチ時の背景画像の変更をしない
            view.findViewById(R.id.str_message).setBackgroundDrawable(null);
            view.findViewById(R.id.str_seiri_end).setBackgroundDrawable(null);
        }

        return view;
    }

    public View getViewForList(int position, View convertView, ViewGroup paramGroup) {
        View view = convertView;

        // A recycled convertView is reused whichever layout it came from; only a freshly inflated
        // view picks its layout from the position.
        if (view == null) {
            // 生理の最初の１人目には生理タップして生理登録を行います。が入っているleyoutを反映させる
            if (position == 0) {
                // 「生理タップして生理を登録」画面のレイアウトを取得
                view = inflater.inflate(R.layout.list_seiri_row_tap_to_regist, null);
            } else {
                // 生理日一覧のレイアウトを取得
                view = inflater.inflate(R.layout.list_seiri_row, null);
            }
        }

        item = items.get(position);
        DesignParam dparam = DesignParam.getInstance(getContext());

        // A null record leaves the view as it was inflated or recycled.
        if(item != null){
            ImageView imgseiri_yosoku = (ImageView) view.findViewById(R.id.img_select_icon);// 生理絵文字イメージ
            TextView str_kaisu = (TextView) view.findViewById(R.id.str_kaisu);// 生理入力回数
            TextView str_message = (TextView) view.findViewById(R.id.str_message); // 生理日のTextView
            TextView str_kikan = (TextView) view.findViewById(R.id.str_kikan); // 周期期間のTextView
            TextView str_seiri_end = (TextView) view.findViewById(R.id.str_seiri_end); // 生理終了日
            // 1つ目のセルの生理の回数の文字
            TextView str_header_kaisu = (TextView) view.findViewById(R.id.str_header_kaisu);

            TextView btn_detail = (TextView) view.findViewById(R.id.btn_detail);

            // Only views whose layout contains str_message get filled.
            if(str_message!=null){
                if (position == 0) { // 履歴が無いときは、生理登録ボタンを表示
                    imgseiri_yosoku.setVisibility(View.GONE);// 生理絵文字イメージ
                    str_message.setVisibility(View.GONE);
                    str_kaisu.setVisibility(View.GONE);
                    str_kikan.setVisibility(View.GONE); // 周期期間の日数
                    str_seiri_end.setVisibility(View.GONE);
                    btn_detail.setVisibility(View.GONE);
                } else { // 履歴があるときには、「生理を開始しました」のメッセージを表示
                    imgseiri_yosoku.setImageDrawable(dparam.loadSeiriYosokuImage());
                    imgseiri_yosoku.setVisibility(View.VISIBLE);
                    // The label counts from the row position: row 1 shows the last-time text, and
                    // row 3 shows "3" followed by the seiri_list_prev text. The count starts at 1
                    // because row 0 is the prompt.
                    if(position == 1){
                        String str = context.getString(R.string.seiri_list_lasttime);
                        str_kaisu.setText(str);
                        str_header_kaisu.setText(str);
                    }else{
                        String str = context.getString(R.string.seiri_list_prev);
                        str_kaisu.setText(position + str);
                        str_header_kaisu.setText(position + str);
                    }

                    str_kaisu.setTextColor(dparam.loadInputTextColor());
                    //1行目は他と色が違う
                    str_header_kaisu.setTextColor(dparam.loadKinouLabelTextColor());
                    BaseActivity.setBackgroundDrawable(str_header_kaisu,dparam.loadKinouLabelBackGround());

                    // The start date is the year, month and day strings joined with slashes.
                    String seiri_yosoku = item.getStrYear() + "/" + item.getStrMonth() + "/" + item.getStrDay();
                    str_message.setText(seiri_yosoku);
                    str_message.setTextColor(dparam.loadInputTextColor());
                    // 生理リストに表紙の部分の回数、絵文字、最終生理日の間のマージンを開ける
                    str_message.setPadding(10,0,0,0);

                    // 生理が終了したら、終了日をリストに表示する
                    if(!item.str_seiri_end_date.isEmpty()){
                        // Hyphens become slashes, so the end date uses the same separator as the
                        // start date. An empty end date shows the register-end-day text in the
                        // not-set colour instead.
                        String strseiriendday = item.str_seiri_end_date.replace('-', '/');
                        str_seiri_end.setText(strseiriendday);
                        str_seiri_end.setTextColor(dparam.loadInputTextColor());
                    }else{
                        str_seiri_end.setText(R.string.seiri_end_day_regist);
                        str_seiri_end.setTextColor(context.getResources().getColor(R.color.text_data_not_set));
                    }

                    // 最初の最終生理日はHantyo_middleの下に周期期間（前回の生理日との差　日数）を表示
                    // 2つ目以降の生理日には、周期期間の文字と日数を表示しない
                    try {
                        // 次のデータが1つ後にあるのかを確認します.
                        DataCalender date_next = items.get(position + 1);
                        if(date_next != null){
                            // GregorianCalendar months start at 0, hence getMonth() - 1: month 3
                            // becomes index 2. The other date comes from the record at position +
                            // 1. On the last row items.get throws IndexOutOfBoundsException, and
                            // the catch blanks the interval. A null record at that position leaves
                            // str_kikan's text unchanged.
                            GregorianCalendar periodStart = new GregorianCalendar(item.getYear(),item.getMonth() - 1,item.getDay());
                            GregorianCalendar previousPeriodStart = new GregorianCalendar(date_next.getYear(),date_next.getMonth() - 1,date_next.getDay()); 
                            int interval = BaseActivity.getDiffDays(periodStart,previousPeriodStart);

                            context.getString(R.string.com_between_date);
                            // The day count from getDiffDays is shown in parentheses, for example
                            // "(28)".
                            str_kikan.setText("(" + interval + ")");
                        }
                    } catch (Exception ex) {
                        // 次の要素が存在しない場合は、ここで表示を無くす.
                        str_kikan.setText("");
                    }
                    
                    str_kikan.setTextColor(dparam.loadInputTextColor());
                    
                    //妊娠・出産モードでは生理リストに詳細ボタンが表示される
                    if (!mode.equals("mode_pregnancy"))
                    {
                        // Outside mode_pregnancy the detail button is hidden. In that mode this
                        // code does not touch the button, so it keeps the visibility set by the
                        // layout or by an earlier binding.
                        btn_detail.setVisibility(View.GONE);
                    }
                }
            }
        }

        return view;
    }
}
