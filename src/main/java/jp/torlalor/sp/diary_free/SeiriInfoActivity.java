/*
 * Displays the information page for one phase of the cycle, chosen by a 1-based "SEIRI_TERM"
 * extra. The term picks the matching entry of several string arrays and of a graph image array.
 * The labels take their background and text colour from DesignParam. Leaving through the back
 * button or through other buttons returns RESULT_OK with a message extra telling the caller which
 * path was taken.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

public class SeiriInfoActivity extends BaseActivity {
    /**
     * A 1-based phase number from the intent; every array lookup below subtracts 1, so term 1
     * reads entry 0.
     */
    private int term;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        addAddress(getString(R.string.page_SeiriInfoActivity));

        setClickableSelected(true);
        location = Location.SEIRI;
        // These are assigned before super.onCreate so that they are already in place when the base
        // class's onCreate runs.
        inflateLayoutId = R.layout.seiri_info;
        super.onCreate(savedInstanceState);

        // インテントから期間の取得
        Bundle extras;
        extras = getIntent().getExtras();
        // A missing bundle, or an absent key read as -1, closes the screen at once; the return
        // keeps the lookups below from running without a term.
        if (extras == null || (term = extras.getInt("SEIRI_TERM", -1)) == -1) {
            finish();
            return;
        }

        Resources resource = getResources();
        DesignParam dp = DesignParam.getInstance(this);

        // 生理、排卵日予測の期間
        setBackgroundDrawable((FrameLayout) findViewById(R.id.kinou_label_jiki), dp.loadKinouLabelBackGround());
        TextView textView = (TextView) findViewById(R.id.term);
        textView.setText(resource.getStringArray(R.array.seiri_info_term_title_string) [term - 1]);
        textView.setTextColor(dp.loadKinouLabelTextColor());

        // 生理グラフ
        TypedArray imges = resource.obtainTypedArray(R.array.seiri_info_graph_image);
        ImageView view = (ImageView) findViewById(R.id.img_seiri_graph);
        view.setImageDrawable(imges.getDrawable(term - 1));
        // The TypedArray is recycled once its single drawable has been taken.
        imges.recycle();

        // 生理グラフの説明
        setBackgroundDrawable((TextView) findViewById(R.id.str_seiri_title), dp.loadKinouLabelBackGround());
        textView = (TextView) findViewById(R.id.str_seiri_title);
        textView.setTextColor(dp.loadKinouLabelTextColor());
        textView.setText(resource.getStringArray( R.array.seiri_info_label_string)[term - 1]);

        // ホルモン、生理周期
        textView = (TextView) findViewById(R.id.str_holmon_title);
        setBackgroundDrawable(textView, dp.loadKinouLabelBackGround());
        textView.setTextColor(dp.loadKinouLabelTextColor());
        textView = (TextView) findViewById(R.id.str_info_2);
        textView.setText(resource.getStringArray(R.array.seiri_info_comment_symptoms)[term - 1]);
        textView = (TextView) findViewById(R.id.str_info_3);
        textView.setText(resource.getStringArray( R.array.seiri_info_comment_hormone )[term -1]);

        // タイトル
        setActionBarTitle(resource.getStringArray(R.array.seiri_info_title_string)[term - 1], null);

    }

    @Override
    public void onClick(View v) {
        Intent in = getIntent();
        // The launching intent is reused as the result, and the message extra added below lands on
        // that same object before finish delivers it.
        setResult(RESULT_OK, in);

        int id = v.getId();
        if (id == R.id.btn_prev) {
            in.putExtra("SeiriInfoActivity.msg", "btn_prev");
            finish();
        } else if (
                (id == R.id.btn_day_cal)
                        || (id == R.id.btn_day_taion)
                        || (id == R.id.btn_day_taijyu)
                        || (id == R.id.btn_day_setting)
        ) {
            in.putExtra("SeiriInfoActivity.msg", "tabbar");
            finish();
            // Both non-back branches finish and then pass the click to the base class; only the
            // tag differs, "tabbar" for the four tab-bar buttons and "default" for any other id.
            super.onClick(v);
        } else {
            in.putExtra("SeiriInfoActivity.msg", "default");
            finish();
            super.onClick(v);
        }

    }


}
