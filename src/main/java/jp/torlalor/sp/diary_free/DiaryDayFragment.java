/*
 * Shows one diary day by reading the calendar row, medicine intakes, memos, schedules and
 * pregnancy data for the date held by the hosting activity, then filling the condition rows, lists
 * and symbols from them. onCreateView inflates and binds the views, and setDesign applies the
 * theme. reDraw rebuilds the content whenever the date changes, on a later resume, or after an
 * inline editor reports a save or delete through the schedule listener callbacks. Taps either
 * start an editor activity for the date or, on tablets, add an edit fragment into the
 * diary_day_edit container, while future dates answer with explanatory dialogs instead. onPause
 * writes the shown date and selector back into the activity intent, and updateTitle also requests
 * a banner ad.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.five_corp.ad.AdLoader;
import com.five_corp.ad.AdSlotConfig;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdFormat;
import com.socdm.d.adgeneration.ADG;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.BaseFragment;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DataMemo;
import jp.co.welnolio.rhythm_diary.lib.DataYotei;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityConditionManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityMedicalScheduleManager;
import jp.co.welnolio.rhythm_diary.lib.DbMemoManager;
import jp.co.welnolio.rhythm_diary.lib.DbPhysicalConditionManager;
import jp.co.welnolio.rhythm_diary.lib.DbTakingMedicineManager;
import jp.co.welnolio.rhythm_diary.lib.DbYoteiManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.MemoAdapter;
import jp.co.welnolio.rhythm_diary.lib.MemoClickListener;
import jp.co.welnolio.rhythm_diary.lib.ScheduleFragment;
import jp.co.welnolio.rhythm_diary.lib.SeiriManager;
import jp.co.welnolio.rhythm_diary.lib.YoteiAdapter;
import jp.co.welnolio.rhythm_diary.lib.YoteiClickListener;
import jp.co.welnolio.rhythm_diary.viewDeco.GifView;

/**
 * Serves as the click listener for the condition buttons through onClick, and as the
 * ScheduleFragment.OnScheduleListener receiving onRegist, onDelete and onSetView from the inline
 * editors.
 */
public class DiaryDayFragment extends BaseFragment implements OnClickListener, ScheduleFragment.OnScheduleListener  {

    /**
     * Log tag, used only for ad load errors.
     */
    private static final String TAG = "DiaryDayFragment";

    /**
     * Value text of the period row; reDraw sets it from the period state, and future days may
     * replace it with the not-registered text.
     */
    private TextView strNinshin;
    private TextView strTaion;
    private TextView strTaijyu;
    private TextView strPhysicalCondition;

    private ViewGroup buttonNinshin;
    private ViewGroup buttonTaion;
    private ViewGroup buttonTaijyu;
    private ViewGroup buttonKenshin;
    private ViewGroup buttonPhysicalCondition;
    private ViewGroup buttonBody;
    protected LinearLayout listTakingMedicines;
    private LinearLayout listYotei;
    private LinearLayout listMemo;
    private TextView labelDate;
    private TextView strKenshin;
    /**
     * Checkups for the shown day, refilled by reDrawMaternity and set to null when the day has
     * none; onClick hands it to the checkup editor as edit_data.
     */
    private ArrayList<DbMaternityMedicalScheduleManager.Data> mKenshinDataList;
    private TextView strBody;
    private LinearLayout bodyStarLayout;
    private MaternityManager mMaternityMng;

    /**
     * Set by onStart and cleared by every onResume, so the resume that directly follows a start
     * skips reDraw, while later onResume calls (including the direct calls from onRegist and
     * onDelete) redraw.
     */
    private boolean mOnStart = false;

    private DesignParam mDesign;

    private static final int TAP_TO_REGIST_COUNT = 1;
    private static final int TAP_TO_REGIST_HORIZONTAL_COUNT_LAND = 3;

    /**
     * When a day holds fewer than this many schedules, or fewer than MAX_REGIST_MEMO memos, reDraw
     * appends one tap-to-register row after the stored entries; at ten or more no such row is
     * shown.
     */
    private static final int MAX_REGIST_YOTEI = 10;
    private static final int MAX_REGIST_MEMO = 10;

    /**
     * Root of the inflated day layout; it stays null until onCreateView, and onSkinUpdate checks
     * it before restyling.
     */
    private View mDayView = null;
    /**
     * The ad view currently shown; loadFiveAd detaches it from its parent before a newly loaded
     * one takes its place.
     */
    private FiveAdCustomLayout mFiveAdView = null;
    /**
     * Built once in initFiveAd; loadFiveAd returns without requesting anything while it is still
     * null.
     */
    private AdLoader mAdLoader = null;
    private ADG mAdg = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initFiveAd calls requireActivity, so it must run after the fragment is attached, which
        // holds by the time onCreate is called.
        super.onCreate(savedInstanceState);

        //FiveAd AdLoader 初期化
        initFiveAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        addAddress(getString(R.string.page_DiaryDayActivity));

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mDayView = inflater.inflate(R.layout.diary_day, container, false);

        mMaternityMng = new MaternityManager(getBase().getApplicationContext());
        mDesign = DesignParam.getInstance(getActivity());

        // On tablets the pregnancy rows live in a separate layout: their views are bound from it
        // in both modes, but it replaces the contents of layout_list_condition only when pregnancy
        // mode is on. On phones those rows are part of diary_day itself.
        if( BaseActivity.isTablet(getBase().getApplicationContext())){
            FrameLayout mLayoutListCondition;
            mLayoutListCondition = (FrameLayout) mDayView.findViewById(R.id.layout_list_condition);
            RelativeLayout mLayoutMaternity;
            mLayoutMaternity = (RelativeLayout) inflater.inflate(R.layout.list_condition_maternity, null, false);

            buttonKenshin = (ViewGroup) mLayoutMaternity.findViewById(R.id.btn_kenshin_yotei);
            buttonBody = (ViewGroup) mLayoutMaternity.findViewById(R.id.btn_body_condition);
            strKenshin = (TextView) mLayoutMaternity.findViewById(R.id.str_kenshin_yotei);
            strBody = (TextView) mLayoutMaternity.findViewById(R.id.str_body_condition);
            bodyStarLayout = (LinearLayout) mLayoutMaternity.findViewById(R.id.maternity_body_condition_list_row_star);

            //詳細か妊娠で表示切替
            if(mMaternityMng.isMaternityMode()) {
                mLayoutListCondition.removeAllViews();
                mLayoutListCondition.addView(mLayoutMaternity);
            }
        }else {
            buttonKenshin = (ViewGroup) mDayView.findViewById(R.id.btn_kenshin_yotei);
            buttonBody = (ViewGroup) mDayView.findViewById(R.id.btn_body_condition);
            strKenshin = (TextView) mDayView.findViewById(R.id.str_kenshin_yotei);
            strBody = (TextView) mDayView.findViewById(R.id.str_body_condition);
            bodyStarLayout = (LinearLayout) mDayView.findViewById(R.id.maternity_body_condition_list_row_star);
        }

        buttonNinshin = (ViewGroup) mDayView.findViewById(R.id.btn_ninshin);
        buttonTaion = (ViewGroup) mDayView.findViewById(R.id.btn_taion);
        buttonTaijyu = (ViewGroup) mDayView.findViewById(R.id.btn_taijyu);
        buttonPhysicalCondition = (ViewGroup) mDayView.findViewById(R.id.btn_physical_condition);
        strNinshin = (TextView) mDayView.findViewById(R.id.str_ninshin);
        strTaion = (TextView) mDayView.findViewById(R.id.str_taion);
        strTaijyu = (TextView) mDayView.findViewById(R.id.str_taijyu);
        strPhysicalCondition = (TextView) mDayView.findViewById(R.id.str_physical_condition);
        labelDate = (TextView) mDayView.findViewById(R.id.diary_day_label);
        listTakingMedicines = mDayView.findViewById(R.id.list_taking_medicines);
        listYotei = (LinearLayout) mDayView.findViewById(R.id.list_yotei);
        listMemo = (LinearLayout) mDayView.findViewById(R.id.list_memo);

        /***********************************************************/
        // 予定・メモ用
        Bundle extras = getBase().getIntent().getExtras();
        if (extras != null){
            // セレクタ表示
            long data = extras.getLong("name_selector_id", -1);
            // onPause stores the open selector as name_selector_id; a stored value of 0 or more
            // reopens that selector, while the -1 default leaves it closed.
            if(data >= 0){
                new YoteiClickListener(getBase().getApplicationContext(), 0, 0, 0).showSelector(data);
            }
        }

        // A mode of mode_no_cycle hides both the period row and the manual start/end buttons
        // below.
        String mode = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                getString("mode", null);
        // 周期なしモードならば生理欄を隠す
        Boolean isNoCycleMode = mode.equals("mode_no_cycle");

        /**************************************
         * "生理入力開始日" "生理入力終了日" を手動で入力させるボタン
         ***************************************/
        LinearLayout mLayoutManualSeiriTouroku = (LinearLayout) mDayView.findViewById(R.id.layout_register_menstruation);
        // The manual period start and end buttons appear only when neither pregnancy mode nor
        // no-cycle mode is on; otherwise their whole block is hidden.
        if (!mMaternityMng.isMaternityMode() && !isNoCycleMode) {
            Button NowBtnMukei = mDayView.findViewById(R.id.button_register_menstruation_start);
            Button NowbtnYukei = mDayView.findViewById(R.id.button_register_menstruation_finish);
            TextView NowStrMukeiHairanBtn = mDayView.findViewById(R.id.text_button_register_menstruation_start); // 生理開始日
            TextView NowStrYukeiHairanBtn = mDayView.findViewById(R.id.text_button_register_menstruation_finish); // 生理終了日

            NowStrMukeiHairanBtn.setText(getBase().getString(R.string.seiri_kaishibi_touroku));
            NowStrYukeiHairanBtn.setText(getBase().getString(R.string.seiri_syuryoubi_touroku));

            // 生理終了日入力
            NowbtnYukei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBase(), SeiriEndEditActivity.class);
                    intent = setCaller(intent);
                    intent.putExtra("TARGET_SELECTED", false);
                    intent.putExtra("IsDialog", true);
                    // The end-date editor needs the latest recorded start: the query takes rows
                    // with a non-empty str_seiri_date, newest date_target first, limited to one
                    // row by '0,1', and that start is passed along as original_date.
                    DbCalenderManager manager = new DbCalenderManager(new DbHelper(getBase()).getWritableDatabase());
                    ArrayList<DataCalender> list = manager.getList("str_seiri_date<>''", "date_target DESC", "0,1", "");
                    // 生理開始日をまだ記録していなければエラー表示
                    if (list.size() == 0) {
                        manager.close();
                        new AlertDialog.Builder(getBase())
                                .setTitle(R.string.seiri_syuryoubi_touroku_ng_title)
                                .setMessage(R.string.seiri_end_day_regist_error3)
                                .setPositiveButton(R.string.com_ok, null)
                                .show();
                    } else {
                        // 最新の生理開始日
                        DataCalender cData = list.get(0);
                        manager.close();

                        intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
                        intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
                        intent.putExtra("TARGET_DAY", getDate(Calendar.DATE));
                        intent.putExtra("original_date",cData.date_target);
                        startActivityForResult(intent, 0);
                    }
                }
            });

            //　生理開始日入力
            NowBtnMukei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The start editor opens on the shown day with TARGET_SELECTED false, and
                    // setCaller marks this day screen as the caller.
                    Intent intent = new Intent(getBase(), SeiriEditActivity.class);
                    intent = setCaller(intent);
                    intent.putExtra("TARGET_SELECTED", false);
                    intent.putExtra("IsDialog", true);
                    // カレンダーへ今開いている日を渡す
                    int year = getDate(Calendar.YEAR);
                    int month = getDate(Calendar.MONTH);
                    int day = getDate(Calendar.DATE);

                    intent.putExtra("TARGET_YEAR",year);
                    intent.putExtra("TARGET_MONTH",month);
                    intent.putExtra("TARGET_DAY",day);
                    startActivityForResult(intent, 0);
                }
            });

            mLayoutManualSeiriTouroku.setVisibility(View.VISIBLE);
        }else{
            mLayoutManualSeiriTouroku.setVisibility(View.GONE);
            if(isNoCycleMode){
                // 周期なしモードならば生理欄を隠す
                buttonNinshin.setVisibility(View.GONE);
            }
        }

        // デザインを更新
        setDesign();

        // A WebView handed over by setWebView before this view existed is attached now, and the
        // pending reference is dropped so it is added only once.
        if (mContentsWebView != null) {
            ViewGroup main = (ViewGroup)mDayView.findViewById(R.id.calendar_column);
            main.addView(mContentsWebView);
            mContentsWebView = null;
        }

        return mDayView;
    }

    //テーマ変更時をオーバーライド　デザインアップデート
    @Override
    public void onSkinUpdate() {
        // Restyling needs the inflated view, so before onCreateView only the superclass reacts to
        // the theme change; afterwards the design and the title are both refreshed.
        super.onSkinUpdate();
        // 背景色があるので変更できるようにする
        if (mDayView != null) {
            setDesign();
            // テーマ変更時 タイトル部分
            updateTitle();
        }
    }

    /**
     * Tablets give the period, temperature and weight cards a top-rounded title strip above a
     * bottom-rounded button. Phones stack the rows in one column, so the first row takes the
     * top-rounded frame and the others take square middle frames. Both layouts share the label
     * colours, and the pregnancy rows are styled last.
     */
    private void setDesign() {
        TextView ninshinLabel, taionLabel, taijyuLabel, pconditionLabel;
        if (BaseActivity.isTablet(getActivity())) {
            ninshinLabel = (TextView) mDayView.findViewById(R.id.title_ninshin);
            taionLabel = (TextView) mDayView.findViewById(R.id.title_taion);
            taijyuLabel = (TextView) mDayView.findViewById(R.id.title_taijyu);
            pconditionLabel= (TextView) mDayView.findViewById(R.id.label_text_physical_condition);

            setBackgroundDrawable(mDayView.findViewById(R.id.condition_ninshin_title),
                    mDesign.loadFrameBorderTopButton());
            setBackgroundDrawable(mDayView.findViewById(R.id.condition_taion_title),
                    mDesign.loadFrameBorderTopButton());
            setBackgroundDrawable(mDayView.findViewById(R.id.condition_taijyu_title),
                    mDesign.loadFrameBorderTopButton());
            setBackgroundDrawable(buttonNinshin, mDesign.loadFrameBorderBottomButton());
            setBackgroundDrawable(buttonTaion, mDesign.loadFrameBorderBottomButton());
            setBackgroundDrawable(buttonTaijyu, mDesign.loadFrameBorderBottomButton());
            pconditionLabel.setCompoundDrawablesWithIntrinsicBounds(mDesign.loadCalendarPhysicalConditionImage(),null,null,null);
            setBackgroundDrawable(buttonPhysicalCondition, mDesign.loadFrameBorderTopButton());
        } else {
            ninshinLabel = (TextView) mDayView.findViewById(R.id.label_text_ninshin);
            taionLabel = (TextView) mDayView.findViewById(R.id.label_text_taion);
            taijyuLabel = (TextView) mDayView.findViewById(R.id.label_text_taijyu);
            pconditionLabel= (TextView) mDayView.findViewById(R.id.label_text_physical_condition);
            ninshinLabel.setCompoundDrawablesWithIntrinsicBounds(mDesign.loadCalendarNinshinImage(),null,null,null);
            setBackgroundDrawable(buttonNinshin, mDesign.loadFrameBorderTopButton());
            taionLabel.setCompoundDrawablesWithIntrinsicBounds(mDesign.loadCalendarTaionImage(), null, null, null);
            String mode = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                    getString("mode", null);
            // 周期なしモードでは生理欄を隠すため体温を上端の角丸にする
            Boolean isNoCycleMode = mode.equals("mode_no_cycle");
            if(isNoCycleMode){
                setBackgroundDrawable(buttonTaion, mDesign.loadFrameBorderTopButton());
            }else{
                setBackgroundDrawable(buttonTaion, mDesign.loadFrameBorderButton());
            }
            taijyuLabel.setCompoundDrawablesWithIntrinsicBounds(mDesign.loadCalendarTaijyuImage(),null,null,null);
            setBackgroundDrawable(buttonTaijyu, mDesign.loadFrameBorderButton());
            pconditionLabel.setCompoundDrawablesWithIntrinsicBounds(mDesign.loadCalendarPhysicalConditionImage(),null,null,null);
            setBackgroundDrawable(buttonPhysicalCondition, mDesign.loadFrameBorderButton());
        }
        ninshinLabel.setTextColor(mDesign.loadKinouLabelBaseColor());
        taionLabel.setTextColor(mDesign.loadKinouLabelBaseColor());
        taijyuLabel.setTextColor(mDesign.loadKinouLabelBaseColor());
        pconditionLabel.setTextColor(mDesign.loadKinouLabelBaseColor());
        setDesignMaternity();
    }

    /**
     * Does nothing outside pregnancy mode. On phones it hides the period row, shows the checkup
     * row with a top frame and the body row with a bottom frame, and gives weight a middle frame.
     * Both layouts then show the date label, which setNinshinDate fills, in the theme's label
     * colours.
     */
    private void setDesignMaternity() {
        if( mMaternityMng.isMaternityMode() == false ){
            return;
        }
        TextView kenshinLabel;
        TextView bodyLabel;
        if (BaseActivity.isTablet(getActivity())) {
            kenshinLabel = (TextView) mDayView.findViewById(R.id.title_kenshin_yotei);
            bodyLabel = (TextView) mDayView.findViewById(R.id.title_body_condition);

            setBackgroundDrawable(mDayView.findViewById(R.id.condition_kenshin_yotei_title),
                    mDesign.loadFrameBorderTopButton());
            setBackgroundDrawable(mDayView.findViewById(R.id.condition_body_condition_title),
                    mDesign.loadFrameBorderTopButton());

            setBackgroundDrawable(buttonKenshin, mDesign.loadFrameBorderBottomButton());
            setBackgroundDrawable(buttonBody, mDesign.loadFrameBorderBottomButton());
        } else {
            kenshinLabel = (TextView) mDayView.findViewById(R.id.label_text_kenshin_yotei);
            bodyLabel = (TextView) mDayView.findViewById(R.id.label_text_body_condition);

            kenshinLabel.setCompoundDrawablesWithIntrinsicBounds(mDesign.loadCalendarNinshinImage(), null, null, null);
            setBackgroundDrawable(buttonKenshin, mDesign.loadFrameBorderTopButton());

            bodyLabel.setCompoundDrawablesWithIntrinsicBounds(mDesign.loadBodyConditionImage(), null, null, null);
            setBackgroundDrawable(buttonBody, mDesign.loadFrameBorderBottomButton());

            // 生理
            buttonNinshin.setVisibility(View.GONE);
            // 妊娠
            buttonKenshin.setVisibility(View.VISIBLE);
            buttonBody.setVisibility(View.VISIBLE);

            // 体重
            setBackgroundDrawable(buttonTaijyu, mDesign.loadFrameBorderButton());

        }

        labelDate.setVisibility(View.VISIBLE);

        // 背景色があるので変更できるようにする必要
        setBackgroundDrawable(labelDate, mDesign.loadKinouLabelBackGround());
        labelDate.setTextColor(mDesign.loadKinouLabelTextColor());

        kenshinLabel.setTextColor(mDesign.loadKinouLabelBaseColor());
        bodyLabel.setTextColor(mDesign.loadKinouLabelBaseColor());
    }

    @Override
    public void onClick(View v) {
        // The prev and next buttons shift the date by one day. Every other id is mapped to an
        // editor class, and the shown day is passed as TARGET_YEAR, TARGET_MONTH and TARGET_DAY.
        Integer id = v.getId();

        if (id == R.id.btn_prev) {
            changeDate(-1);

        }else if (id == R.id.btn_next) {
            changeDate(1);

        }else{
            /*********************************/
            /*           遷移設定            */
            Class cls = null;

            if (id == R.id.btn_ninshin) {
                cls = SeiriEditActivity.class;

            }else if (id == R.id.btn_taion) {
                cls = TaionEditActivity.class;

            }else if (id == R.id.btn_taijyu) {
                cls = TaijyuEditActivity.class;

            }else if (id == R.id.btn_physical_condition) {
                Calendar today = getDateClone();
                DbPhysicalConditionManager db = new DbPhysicalConditionManager(new DbHelper(getActivity()));
                // 設定していなければプラコン入力
                if(db.getData(today) == null){
                    cls = PhysicalConditionInputActivity.class;
                }else{
                    cls = PhysicalConditionTopActivity.class;
                }

            } else if (id == R.id.btn_kenshin_yotei) {
                cls = MaternityKenshinYoteiEditActivity.class;

            } else if (id == R.id.btn_body_condition) {
                cls = MaternityBodyConditionActivity.class;
            }

            // The Intent is built before the branch checks; in the tablet checkup case it is never
            // started, because cls is set to null there.
            Intent intent = new Intent(getBase().getApplicationContext(), cls);

            /*********************************/
            /*      遷移パラメーター設定        */

            boolean isKenshinEdit = MaternityKenshinYoteiEditActivity.class.equals(cls);
            if(isKenshinEdit){
                // On tablets the checkup editor is added as a child fragment into diary_day_edit,
                // and its data travels on the activity intent as edit_data, which is null when the
                // day has no checkups.
                if(BaseActivity.isTablet(getBase())){
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    Fragment pf = new MaternityKenshinYoteiEditFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("arg_calendar", getDateClone());
                    pf.setArguments(args);
                    ft.add(R.id.diary_day_edit, pf);
                    getActivity().getIntent().putExtra("edit_data", mKenshinDataList);
                    ft.commit();
                    // タブレットでは画面遷移しない
                    cls = null;
                }else {
                    intent.putExtra("edit_data", mKenshinDataList);
                    cls = MaternityKenshinYoteiEditActivity.class;
                }
            }
            // The period editor also receives the caller marker and TARGET_SELECTED false; the
            // other editors receive only the date.
            boolean isSeiriEdit = SeiriEditActivity.class.equals(cls);
            if(isSeiriEdit){
                intent = setCaller(intent);
                intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
                intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
                intent.putExtra("TARGET_DAY", getDate(Calendar.DATE));
                intent.putExtra("TARGET_SELECTED", false);
                startActivity(intent);

            }else if(cls!=null){
                intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
                intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
                intent.putExtra("TARGET_DAY", getDate(Calendar.DATE));
                startActivity(intent);
            }

            /*********************************/
            /*       インテント種類別処理       */

            //ニュースイベントに表示するURLを渡す
            boolean isNewsEvent = NewsEventActivity.class.equals(cls);
            if(isNewsEvent){
                intent.putExtra("extras_key_force_load_url", getResources().getString(R.string.woman_excite_url));
                startActivity(intent);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        mOnStart = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart直後は再描画しない
        if (!mOnStart) {
            reDraw();
        }
        mOnStart = false;
    }

    /**
     * "日を変更"
     * @param value 変更する日数
     */
    public void changeDate(int value) {
        // The date lives in the hosting activity: getBase().changeDate moves it by value days,
        // backwards when negative, and the whole day is then rebuilt from it. The prev/next
        // buttons and pagerNext/pagerPrev all come through here.
        getBase().changeDate(Calendar.DATE, value);

        // セットした日付より描画
        reDraw();
    }

    /**
     * 描画
     */
    @Override
    public void reDraw() {
        // Rebuilds every row for the current date from the databases. Each call removes and
        // re-adds the medicine, memo and schedule rows and sets click listeners again, replacing
        // earlier ones because a view keeps only the last listener set.
        super.reDraw();
        /**************************************************************************/
        /*                              DBより画面へ表示                         */

        String targetWhere = getDateString(Calendar.DATE);
        // getDateString(Calendar.DATE) yields the key for the day's calendar row; the manager is
        // closed right after this single read.
        DbCalenderManager dbC = new DbCalenderManager(new DbHelper(getBase().getApplicationContext()).getWritableDatabase());
        DataCalender cData = dbC.getData(targetWhere);
        dbC.close();

        // データが無ければ設定
        if (cData == null){
            // A day with no stored row gets a new DataCalender carrying only its date, so the
            // steps below always have an object to read.
            cData = new DataCalender();
            cData.date_target = targetWhere;
        }

        // 服薬
        DbTakingMedicineManager db = new DbTakingMedicineManager(new DbHelper(getActivity()));
        ArrayList<DbTakingMedicineManager.Data> listTakingMedicine = db.get(getDateClone(), Calendar.DATE);

        // メモリスト
        DbMemoManager dbM = new DbMemoManager(getBase().getApplicationContext());
        // Inside reDraw the local lists listMemo and listYotei shadow the LinearLayout fields of
        // the same names, so the layouts are reached through this.
        ArrayList<DataMemo> listMemo = dbM.get(getDateClone(), Calendar.DATE);

        // 予定リスト
        DbYoteiManager dbY = new DbYoteiManager(getBase().getApplicationContext());
        ArrayList<DataYotei> listYotei = dbY.get(getDateClone(), Calendar.DATE);

        // 生理
        SeiriManager seiriManager = new SeiriManager(getBase().getApplicationContext());
        // States -1 and -3 fall back to the tap prompt, and any other state is turned into text by
        // the manager. The colour test is separate: positive states and -2 use the input colour,
        // while all others, including 0 and -3, use the not-set colour.
        int mSeiriState = seiriManager.getDateOfSeiriData(cData);
        if( mSeiriState != -1 && mSeiriState != -3 ){
            strNinshin.setText(seiriManager.getString(mSeiriState));
        }else{
            strNinshin.setText(R.string.com_tap);
        }

        // 状態に応じて文字色を設定
        if( mSeiriState > 0 || mSeiriState == -2 ){
            strNinshin.setTextColor(mDesign.loadInputTextColor());
        }else{
            strNinshin.setTextColor(getResources().getColor(R.color.text_data_not_set));
        }

        /**************************************/
        // カレンダー記号表示
        setSeiriSymbol(seiriManager, cData);

        // 基礎体温
        if( cData.str_taion.length() == 0){
            setConditionData(strTaion, "", R.string.com_tani_taion);
        }else{
            // A stored temperature is reformatted to two decimals, so '36.5' becomes '36.50';
            // String.format follows the default locale, so the decimal separator can differ by
            // locale.
            String taion = String.format("%.2f", Float.parseFloat(cData.str_taion));
            setConditionData(strTaion, taion, R.string.com_tani_taion);
        }

        // 体重
        setConditionData(strTaijyu, cData.str_taijyu, R.string.com_tani_taijyu);

        // 余白に登録を挟める予定カウント算出
        int insertCountYotei = 0;
        // The size is taken before any placeholder is added, so exactly one tap-to-register row is
        // appended when the day is below the limit.
        if( listYotei.size() < MAX_REGIST_YOTEI ){
            insertCountYotei = 1;
        }
        // 余白に登録を挟めるメモカウント算出
        int insertCountMemo = 0;
        if( listMemo.size() < MAX_REGIST_MEMO ){
            insertCountMemo = 1;
        }

        // The value view is found again if the field is still null, and its text is set only when
        // a view exists.
        if(this.strPhysicalCondition == null){
            this.strPhysicalCondition = (TextView) mDayView.findViewById(R.id.str_physical_condition);
        }
        Calendar physicalCondirionDay = GregorianCalendar.getInstance();
        // The code treats DataCalender months as one-based, while Calendar.set takes zero-based
        // months, hence the -1: stored month 4 is set as Calendar month 3.
        physicalCondirionDay.set(cData.getYear(), cData.getMonth() - 1, cData.getDay());
        DbPhysicalConditionManager.Data initPhysicalConditionData = new DbPhysicalConditionManager(new DbHelper(getActivity())).getData(physicalCondirionDay);
        if(this.strPhysicalCondition != null){
            // With no physical-condition record the row shows the tap prompt; with one it shows a
            // fixed marker character instead.
            if(initPhysicalConditionData == null){
                this.strPhysicalCondition.setText(getActivity().getString(R.string.com_tap_physical_condition));
            }else{
                this.strPhysicalCondition.setText("\u3009");
            }
        }

        /***************************************/
        LayoutInflater inflater = (LayoutInflater)getBase().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /*********************************************************/
        //服薬
        listTakingMedicines.removeAllViews();
        //服薬データ　ない場合
        if( listTakingMedicine.size() == 0){
            // With no intake for the day, a single prompt row is shown. Because it is also the
            // last row, it takes the bottom-rounded frame, and tapping it opens the input screen
            // for that day.
            View row = inflater.inflate(R.layout.list_taking_medicine, null);
            this.listTakingMedicines.addView(row);
            setBackgroundDrawable(row, mDesign.loadFrameBorderBottomButton());
            row.setClickable(true);
            // cData is copied into a final local so the anonymous listener can capture it and pass
            // on its year, month and day.
            final DataCalender finalCData = cData;
            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TakingMedicineInputActivity.class);
                    intent.putExtra("TARGET_YEAR", finalCData.getYear());
                    intent.putExtra("TARGET_MONTH", finalCData.getMonth());
                    intent.putExtra("TARGET_DAY", finalCData.getDay());
                    getActivity().startActivity(intent);
                }
            });
            //服薬　アイコン設定
            GifView view = (GifView)row.findViewById(R.id.img_icon);
            view.setGif(R.drawable.img_taking_medicines);
            //デザインインスタンス
            DesignParam param = DesignParam.getInstance(getActivity());
            //テキスト設定
            TextView label = (TextView)row.findViewById(R.id.list_label_title);
            label.setText(getActivity().getString(R.string.label_text_taking_medicine));
            label.setTextColor(param.loadKinouLabelBaseColor());
            TextView strMessage = (TextView) row.findViewById(R.id.str_message);
            strMessage.setText(getActivity().getString(R.string.com_tap_taking_medicines));
            strMessage.setTextColor(getActivity().getResources().getColor(R.color.text_data_not_set));

            //服薬データ　ある場合
        }else{
            // One row is built per intake, and every row leads to the intake overview. Only the
            // last row gets the bottom-rounded frame, so a single intake is rounded as well.
            for (int i = 0; i < listTakingMedicine.size(); i++) {
                View row = inflater.inflate(R.layout.list_taking_medicine, null);
                this.listTakingMedicines.addView(row);
                if (i == listTakingMedicine.size() - 1) {
                    // 一行データでも角丸
                    setBackgroundDrawable(row, mDesign.loadFrameBorderBottomButton());
                }else{
                    setBackgroundDrawable(row, mDesign.loadFrameBorderButton());
                }
                row.setClickable(true);
                final DataCalender finalCData = cData;
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), TakingMedicineTopActivity.class);
                        intent.putExtra("TARGET_YEAR", finalCData.getYear());
                        intent.putExtra("TARGET_MONTH", finalCData.getMonth());
                        intent.putExtra("TARGET_DAY", finalCData.getDay());
                        getActivity().startActivity(intent);
                    }
                });
                //服薬　アイコン設定
                GifView view = (GifView)row.findViewById(R.id.img_icon);
                view.setGif(R.drawable.img_taking_medicines);
                //デザインインスタンス
                DesignParam param = DesignParam.getInstance(getActivity());
                //テキスト設定
                TextView label = (TextView)row.findViewById(R.id.list_label_title);
                label.setText(getActivity().getString(R.string.label_text_taking_medicine));
                label.setTextColor(param.loadKinouLabelBaseColor());
                //服薬テキスト処理（文字数）
                TextView strMessage = (TextView) row.findViewById(R.id.str_message);
                // time is split as a count of minutes: 450 gives hour 7 and minute 30, printed as
                // 07:30 after the name and a wide space.
                int hour = listTakingMedicine.get(i).time / 60;
                int minute = listTakingMedicine.get(i).time % 60;
                //長い名前は省略表示
                String medicineName = listTakingMedicine.get(i).name;
                // Names longer than seven characters keep their first eight characters and gain an
                // ellipsis, so a ten-character name shows eight characters plus '…'.
                if(medicineName.length() > 7)
                {
                    medicineName = medicineName.substring(0,7+1) + "\u2026";
                }
                //テキストデータ反映
                strMessage.setText(String.format("%s\u3000%02d:%02d", medicineName, hour, minute));
                strMessage.setTextColor(param.loadInputTextColor());
            }
        }

        /*********************************************************/
        //予定
        this.listYotei.removeAllViews();

        // タップで登録
        if( insertCountYotei > 0 ){
            // 予定にタップで登録をいれる
            DataYotei cDataYoteiSub = new DataYotei();
            // The placeholder has no stored record; setTapToRegist marks it so the click handlers
            // below open a new-entry editor for it instead of the stored-entry actions.
            cDataYoteiSub.setTapToRegist(true);
            listYotei.add(cDataYoteiSub);

            for( int i=0 ; i < (insertCountYotei-listYotei.size()) ; i++){
                listYotei.add(cDataYoteiSub);
            }
        }

        // リスト生成設定
        YoteiAdapter adapterYotei = new YoteiAdapter(getBase().getApplicationContext(), R.layout.list_yotei, listYotei);

        /*********************************************************/
        //メモ
        this.listMemo.removeAllViews();

        if( insertCountMemo > 0 ){

            // メモにタップで登録を挟む
            DataMemo cDataMemoSub = new DataMemo();
            cDataMemoSub.setTapToRegist(true);
            listMemo.add(cDataMemoSub);

            for( int i=0 ; i < (insertCountMemo-listMemo.size()) ; i++){
                listMemo.add(cDataMemoSub);
            }

        }

        // リスト生成設定
        MemoAdapter adapterMemo = new MemoAdapter(getBase().getApplicationContext(), R.layout.list_yotei, listMemo);

        // Each row comes from adapterMemo.getView with no view to recycle, then is framed, wired
        // and appended in order. Frames follow the first matching rule: a lone row on a landscape
        // tablet gets the one-piece frame, row 0 on a landscape tablet gets the top frame, the
        // last row gets the bottom frame, and any other row gets the middle frame. On a phone with
        // one memo plus the add row, row 0 is middle and row 1 is bottom.
        for (int i = 0; i < adapterMemo.getCount(); i++) {
            View row = adapterMemo.getView(i, null, null);
            // 角丸の四角を生成
            // 位置と端末の向きに応じて角丸を選ぶ
            setBackgroundDrawable(row, (adapterMemo.getCount() == 1 && BaseActivity.isTabletLandscape(getActivity()))?
                    mDesign.loadFrameBorderOne() : i == 0 && BaseActivity.isTabletLandscape(getActivity())?
                    mDesign.loadFrameBorderTopButton() : i ==  adapterMemo.getCount() - 1?
                    mDesign.loadFrameBorderBottomButton() : mDesign.loadFrameBorderButton());

            row.setClickable(true);

            // Tablets edit in place: the add row opens an editor fragment directly, while a stored
            // memo first shows the edit/delete/tweet menu. Phones start MemoEditActivity for the
            // add row and hand stored rows to MemoClickListener.
            if( BaseActivity.isTablet(getBase())){
                final DataMemo memo = listMemo.get(i);
                row.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if( memo.isTapToRegist() ){
                            showEdit(memo);
                        } else {
                            showConfirmDialog(memo);
                        }

                    }
                });

            }
            else {
                if( listMemo.get(i).isTapToRegist() ) {
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getBase(), MemoEditActivity.class);
                            intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
                            intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
                            intent.putExtra("TARGET_DAY", getDate(Calendar.DATE));
                            startActivity(intent);
                        }
                    });
                }else{
                    // The row's view id is set to the memo id narrowed to int, and
                    // MemoClickListener is built with the shown year, month and day.
                    row.setId((int)((DataMemo)listMemo.get(i)).getId());
                    row.setOnClickListener(new MemoClickListener(getBase(), getDate(Calendar.YEAR), getDate(Calendar.MONTH), getDate(Calendar.DATE)));
                }
            }
            this.listMemo.addView(row);
        }

        // Schedule rows follow a different chain: a lone row on a landscape tablet gets the
        // one-piece frame, otherwise row 0 always gets the top frame, the last row gets the bottom
        // frame only on a landscape tablet, and the rest get the middle frame. On a phone with one
        // schedule plus the add row, row 0 is top and row 1 is middle.
        for (int i = 0; i < adapterYotei.getCount(); i++) {
            View row = adapterYotei.getView(i, null, null);

            // 位置と端末の向きに応じて角丸を選ぶ
            setBackgroundDrawable(row, (adapterYotei.getCount() == 1 && BaseActivity.isTabletLandscape(getActivity()))?
                    mDesign.loadFrameBorderOne() : i == 0?
                    mDesign.loadFrameBorderTopButton() : i ==  adapterYotei.getCount() - 1 && BaseActivity.isTabletLandscape(getActivity())?
                    mDesign.loadFrameBorderBottomButton() : mDesign.loadFrameBorderButton());

            row.setClickable(true);

            // Same split as for memos: tablets use showEdit or the confirm menu, and phones use
            // YoteiEditActivity for the add row or YoteiClickListener for stored rows.
            if( BaseActivity.isTablet(getBase())) {
                final DataYotei yotei = listYotei.get(i);
                row.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (yotei.isTapToRegist()) {
                            showEdit(yotei);
                        } else {
                            showConfirmDialog(yotei);
                        }

                    }
                });

            } else {
                if( listYotei.get(i).isTapToRegist() ){
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getBase(), YoteiEditActivity.class);
                            intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
                            intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
                            intent.putExtra("TARGET_DAY", getDate(Calendar.DATE));
                            startActivity(intent);
                        }
                    });

                }else{
                    // As with memos, the view id carries the schedule id narrowed to int.
                    row.setId((int)((DataYotei)listYotei.get(i)).getId());
                    row.setOnClickListener(new YoteiClickListener(getBase(), getDate(Calendar.YEAR), getDate(Calendar.MONTH), getDate(Calendar.DATE)));

                }
            }
            this.listYotei.addView(row);
        }

        // findViewById may not have found a checkup button, so the listener is set only when one
        // exists.
        if( buttonKenshin  != null ) {
            buttonKenshin.setOnClickListener(this);
        }

        // 現在編集不可にする対象を特定
        if(isFuture()){

            if( mSeiriState != -1 && mSeiriState != -3 ){
                strNinshin.setVisibility(View.VISIBLE);
                buttonNinshin.setClickable(false);
            }else{
                strNinshin.setText(R.string.com_not_register);
                strNinshin.setTextColor(getResources().getColor(R.color.text_data_not_set));
                buttonNinshin.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.create(getBase(),
                                R.string.seiri_length_ng_title,
                                getString(R.string.error_future_message, getString(R.string.seiri_length_ng_title))
                        ).show();
                    }
                });
                strNinshin.setVisibility(View.VISIBLE);
            }

            // 体温
            strTaion.setText(R.string.com_not_register);
            strTaion.setTextColor(getResources().getColor(R.color.text_data_not_set));
            buttonTaion.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogManager.create(getBase(),
                            R.string.taion_title_kisotaion,
                            getString(R.string.error_future_message, getString(R.string.taion_title_kisotaion))
                    ).show();

                }
            });
            strTaion.setVisibility(View.VISIBLE);


            // 体重
            strTaijyu.setText(R.string.com_not_register);
            strTaijyu.setTextColor(getResources().getColor(R.color.text_data_not_set));
            buttonTaijyu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogManager.create(getBase(),
                            R.string.taijyu_title_taijyu,
                            getString(R.string.error_future_message, getString(R.string.taijyu_title_taijyu))
                    ).show();

                }
            });
            strTaijyu.setVisibility(View.VISIBLE);
        } else {
            // 生理
            if( mSeiriState == -1 || mSeiriState == -3 ){
                // The period row is handed to onClick only while its state is -1 or -3.
                buttonNinshin.setOnClickListener(this);
            }

            // 体温
            buttonTaion.setOnClickListener(this);
            // 体重
            buttonTaijyu.setOnClickListener(this);

            // プラコン
            buttonPhysicalCondition.setOnClickListener(this);

            strNinshin.setVisibility(View.VISIBLE);
            strTaion.setVisibility(View.VISIBLE);
            strTaijyu.setVisibility(View.VISIBLE);
            strPhysicalCondition.setVisibility(View.VISIBLE);

        }


        //妊娠・出産モード再描画
        reDrawMaternity();

    }

    /**
     * Chooses a single icon for the day's symbol: a predicted or past period, a predicted
     * ovulation, or a period end, which a temperature-based ovulation icon can replace. With none
     * of these the symbol is hidden, and without a seiri_symbol view nothing happens.
     */
    private void setSeiriSymbol(SeiriManager seiriManager, DataCalender cData) {

        ImageView seiriSymbol = (ImageView)getView().findViewById(R.id.seiri_symbol);
        if(seiriSymbol == null) {
            return;
        }

        // 生理予測日のリストを作成
        ArrayList<String> physiologyList = new ArrayList<String>();

        int state = -1;
        // 前日
        DataCalender yesterday = new DataCalender();

        Calendar target;
        target = Calendar.getInstance();
        // Yesterday is derived with Calendar.add, so the first of a month steps back to the last
        // day of the previous month; MONTH + 1 then restores a one-based month for the
        // query-string format.
        target.set(cData.getYear(), cData.getMonth() - 1, cData.getDay());
        target.add(Calendar.DATE, -1);

        yesterday.date_target = getString(R.string.com_query_string_day
                , target.get(Calendar.YEAR)
                , target.get(Calendar.MONTH) + 1
                , target.get(Calendar.DATE));

        // getStrNextSeiriDate takes no date, so it is read right after getDateOfSeiriData, first
        // for yesterday and then for today. Each result not already collected is added when that
        // day's state is not -1.
        state = seiriManager.getDateOfSeiriData(yesterday);
        String nextSeiriDate = seiriManager.getStrNextSeiriDate(R.string.com_query_string_day);
        if ((state != -1) && !physiologyList.contains(nextSeiriDate)) {
            physiologyList.add(nextSeiriDate);
        }

        // 今日
        state = seiriManager.getDateOfSeiriData(cData);
        nextSeiriDate = seiriManager.getStrNextSeiriDate(R.string.com_query_string_day);

        if ((state != -1) && !physiologyList.contains(nextSeiriDate)) {
            physiologyList.add(nextSeiriDate);
        }

        Estimation temperatureState = null;

        // 予測日系を設定
        if (physiologyList.contains(cData.date_target)) {
            // A collected date equal to this day marks a period: a real one if the manager records
            // it as such, otherwise a predicted one, but only when the day lies after the first
            // data.
            if (seiriManager.isRealPhysiologyDate(cData.date_target)) {
                temperatureState = Estimation.RealPhysiology;
            } else {
                if (seiriManager.isAfterFirstData(cData.date_target)) {
                    temperatureState = Estimation.Physiology;
                }
            }
        }

        // Predicted ovulation applies only when today's state is positive, the day equals the
        // ovulation date and it lies after the last data. In pregnancy mode the date recorded for
        // the cycle of her latest period stands in for the prediction, as on the month.
        if (state > 0) {
            // Being assigned last, Ovulation replaces any period state chosen above; state here
            // holds today's value from the second lookup.
            String hairanDate = seiriManager.getStrOvulationDate(R.string.com_query_string_day);
            if (cData.date_target.equals(hairanDate) && seiriManager.isAfterLastData(cData.date_target)) {
                temperatureState = Estimation.Ovulation;
            }
        }

        // アイコンを選ぶ
        int icon = -1;
        // Icons follow the estimation first; the month's end dates are consulted only when no
        // estimation applies, so a predicted period or ovulation suppresses the end icon.
        if (temperatureState == Estimation.Physiology) {
            icon = R.drawable.icon_seiriyotei_25;
        } else if (temperatureState == Estimation.RealPhysiology) {
            icon = R.drawable.icon_kakonoseiri_25;
        } else if (temperatureState == Estimation.Ovulation) {
            icon = R.drawable.icon_hairan_25;
        } else if (isSeiriEndDate(seiriManager, cData.date_target)) {
            icon = R.drawable.icon_seirisyuuryou_25;
        }

        // 体温状態
        if (BaseActivity.sIsMonthlyAmount) {
            // 低温期
            if (seiriManager.checkTemperaturePeriod(cData) == SeiriManager.TemperaturePeriod.Low) {

                // A low-temperature day followed by a high-temperature day gets the temperature
                // ovulation icon, or the combined icon when it is also the predicted ovulation
                // day. Tomorrow rolls across month ends in the same way yesterday did.
                DataCalender mTomorrowCalendar = new DataCalender();

                Calendar mTomorrowCal = Calendar.getInstance();
                mTomorrowCal.set(cData.getYear(), cData.getMonth() - 1, cData.getDay());
                mTomorrowCal.add(Calendar.DATE, 1);

                mTomorrowCalendar.date_target = getString(R.string.com_query_string_day
                        , mTomorrowCal.get(Calendar.YEAR)
                        , mTomorrowCal.get(Calendar.MONTH) + 1
                        , mTomorrowCal.get(Calendar.DATE));

                // 翌日が高温期ならば体温による排卵アイコン
                if (seiriManager.checkTemperaturePeriod(mTomorrowCalendar) == SeiriManager.TemperaturePeriod.High) {
                    // 排卵予測日と重なる場合
                    if (temperatureState == Estimation.Ovulation) {
                        icon = R.drawable.icon_hairan_w_25;
                    } else {
                        icon = R.drawable.icon_hairan_taion_25;
                    }
                }
            }
        }

        // アイコン設定
        if (icon < 0) {
            seiriSymbol.setVisibility(View.GONE);
        }
        else {
            seiriSymbol.setImageResource(icon);
            seiriSymbol.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the safe-birth day icon, otherwise the checkup icon when the day has checkups,
     * otherwise hides the symbol, and then limits the checkup label's width so it does not run
     * under the icon. Returns early when either view is missing.
     */
    private void setMaternitySymbol(Calendar targetCal, ArrayList<DbMaternityMedicalScheduleManager.Data> mEditDataList) {

        TextView labelTextKenshinYotei = (TextView)mDayView.findViewById(R.id.label_text_kenshin_yotei);
        ImageView maternitySymbol = (ImageView)getView().findViewById(R.id.maternity_symbol);
        if(maternitySymbol == null || labelTextKenshinYotei == null) {
            return;
        }

        // アイコン取得
        int icon = -1;
        // 戌の日ならば戌の日アイコン、検診予定があれば検診アイコン
        if(mMaternityMng.checkSafeBirth(targetCal)){
            icon = R.drawable.inunohi_25;
        }else if(mEditDataList != null){
            icon = R.drawable.kenshin_25;
        }

        // アイコン設定
        if (icon < 0) {
            maternitySymbol.setVisibility(View.GONE);
        }
        else {
            maternitySymbol.setImageResource(icon);
            maternitySymbol.setVisibility(View.VISIBLE);
        }

        final TextView kenshinYotei = labelTextKenshinYotei;
        final ImageView img = maternitySymbol;
        // アイコンの幅を除いてラベルの最大幅を設定
        LinearLayout buttonKenshinLine  = (LinearLayout)labelTextKenshinYotei.getParent();
        // Width left for the label is the parent width minus the icon width minus the icon's left
        // margin, e.g. 300 − 48 − 8 = 244 px. Before the first layout these widths are 0 and the
        // result is not positive, so the listener below retries on each layout pass and removes
        // itself once a positive width is applied.
        int perhapsMaxWidth = buttonKenshinLine.getWidth() - img.getWidth() -
                ((LinearLayout.LayoutParams)img.getLayoutParams()).leftMargin;

        if( perhapsMaxWidth > 0 ){
            // アイコン部分の横幅分を引く
            kenshinYotei.setMaxWidth(perhapsMaxWidth);

        } else{
            // 幅が決まるまでレイアウトを待つ
            kenshinYotei.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // アイコン部分の横幅分を引く
                            LinearLayout buttonKenshinLine  = (LinearLayout)kenshinYotei.getParent();
                            int perhapsMaxWidth = buttonKenshinLine.getWidth() - img.getWidth() -
                                    ((LinearLayout.LayoutParams)img.getLayoutParams()).leftMargin;

                            if( perhapsMaxWidth > 0 ){
                                // アイコン部分の横幅分を引く
                                kenshinYotei.setMaxWidth(perhapsMaxWidth);
                                kenshinYotei.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
            );
        }
    }

    /**
     * 生理終了日かどうか
     * @param seiriManager 生理データの取得に使う
     * @param targetDate 判定する日付
     * @return 生理終了日ならtrue
     */
    private boolean isSeiriEndDate(SeiriManager seiriManager, String targetDate) {
        // Read on each draw (once a draw): an editor may have changed the month's end dates since.
        String yearMonth = String.format("%d-%02d", getDate(Calendar.YEAR), getDate(Calendar.MONTH));
        // 生理終了データを取得
        ArrayList<DataCalender> seiriEndList = seiriManager.getSeiriEndDataList(yearMonth);

        // リストを見て、該当データが存在するか検証
        int size = seiriEndList.size();
        // Linear scan over that month's end records: the first exact string match on
        // str_seiri_end_date returns true, and an empty list gives false.
        for (int i = 0; i < size; ++i) {
            if (seiriEndList.get(i).str_seiri_end_date.equals(targetDate)) {
                return true;
            }
        }

        // 存在しないならfalse
        return false;
    }

    /**
     * 妊娠出産モード時の再描画処理
     */
    private void reDrawMaternity() {
        // Runs only in pregnancy mode. It fills the checkup time, the week/day label, the
        // body-condition stars and the symbol for the shown day, and wires the body row.
        if( mMaternityMng.isMaternityMode() == false ){
            return;
        }
        // 妊娠出産モード DBManage
        DbMaternityMedicalScheduleManager dbKenshinManager =
                mMaternityMng.getDbMaternityMedicalScheduleManager();

        int year = getDate(Calendar.YEAR);
        int month = getDate(Calendar.MONTH);
        int day = getDate(Calendar.DATE);
        // 日付を取得するため
        Calendar nowCal = DbCalenderManager.numberToCalendar(
                getBase().getApplicationContext(), year, month, day);
        // 子供ID
        long mActiveId = mMaternityMng.getMaternityModeChildId();

        // 選択日付の検診予定を取得
        mKenshinDataList = dbKenshinManager.getDataRange(mActiveId, nowCal, nowCal);
        // The range starts and ends at nowCal, so it covers just this day; an empty result is
        // turned into null, which setMaternitySymbol reads as no checkups.
        if (mKenshinDataList.size() < 1) {
            mKenshinDataList = null;
        }

        if (mKenshinDataList != null) {

            // Only the first checkup of the day supplies the displayed time, and a null time shows
            // the no-time text.
            Calendar timeSelected = mKenshinDataList.get(0).time;

            // 時刻未設定ならその旨を表示
            if(timeSelected != null){
                String timeText = getString(R.string.com_date_string_time_start
                        ,timeSelected.get(Calendar.HOUR_OF_DAY)
                        ,timeSelected.get(Calendar.MINUTE)
                );
                strKenshin.setText(timeText);

            }else{
                strKenshin.setText(R.string.maternity_kenshin_yotei_no_time_setting);
            }

            strKenshin.setTextColor(mDesign.loadInputTextColor());

        } else {
            strKenshin.setText(R.string.com_tap);
            strKenshin.setTextColor(getResources().getColor(R.color.text_data_not_set));
        }

        // 妊娠週数表示
        setNinshinDate(nowCal);

        // 体調記録
        DbMaternityConditionManager.Data conditionData =
                mMaternityMng.getDbMaternityConditionManager().getDataDate(mActiveId, nowCal);

        if(conditionData!=null){
            // The first condition item's star count lights that many stars in STAR_ID_LIST order:
            // with 3 stars and five ids, stars 0–2 get the on image and stars 3–4 the off image.
            int star = conditionData.getConditionItem(0).star;

            for(int i = 0;i < DbMaternityConditionManager.STAR_ID_LIST.length; i++){
                int starId = DbMaternityConditionManager.STAR_ID_LIST[i];
                ImageView starImage    = (ImageView) bodyStarLayout.findViewById(starId);

                if(i < star){
                    starImage.setImageDrawable(mDesign.loadStarOnImage());
                }else{
                    starImage.setImageDrawable(mDesign.loadStarOffImage());
                }
            }
            bodyStarLayout.setVisibility(View.VISIBLE);
            strBody.setVisibility(View.GONE);
        }else{
            // With no condition record, past and present days show the tap prompt and future days
            // show the not-registered text.
            if(isFuture() == false){
                strBody.setText(R.string.com_tap);
            }else{
                strBody.setText(R.string.com_not_register);
            }
            bodyStarLayout.setVisibility(View.GONE);
            strBody.setVisibility(View.VISIBLE);
            strBody.setTextColor(getResources().getColor(R.color.text_data_not_set));
        }

        // Future days answer a tap on the body row with a dialog; other days route it to onClick,
        // which opens the body-condition screen.
        if(isFuture()) {
            buttonBody.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogManager.create(getBase(),
                            R.string.body_condition,
                            getString(R.string.error_future_message, getString(R.string.body_condition))
                    ).show();

                }
            });
        }else{
            buttonBody.setOnClickListener(this);
        }

        setMaternitySymbol(nowCal, mKenshinDataList);
    }

    /**
     * 妊娠日数設定
     *
     * @param nowCal 表示する日付
     */
    private void setNinshinDate(Calendar nowCal) {

        // The child id is set through the static setter before the two count methods run.
        MaternityManager.setCurrentChildId(mMaternityMng.getMaternityModeChildId());

        // 妊娠日数から週と日を算出
        int day_count = mMaternityMng.getMaternityDateCount(nowCal);
        // Counts before the pregnancy start are clamped to 0, then split into whole weeks and
        // remaining days: 45 days gives 6 weeks and 3 days.
        day_count = (day_count < 0) ? 0 : day_count;
        int week = day_count / 7;
        int day = day_count % 7;

        // 出産予定日までの日数文字列取得
        int delivery_day_count = mMaternityMng.getDeriveryDateCount(nowCal);
        // Days left until the due date are clamped at 0, so any date after it shows 0.
        delivery_day_count = (delivery_day_count >= 0) ? delivery_day_count : 0;

        labelDate.setText(getResources().getString(
                R.string.maternity_diary_label,
                week,
                day,
                delivery_day_count));
    }

    /**
     * Non-empty data gets its unit appended when a string id is given and is drawn in the input
     * colour, e.g. '52.0' followed by the weight unit. Empty data shows the tap prompt in the
     * not-set colour.
     */
    private void setConditionData(TextView textView, String data, Integer stringId) {
        if (data.length() > 0) {
            if (stringId != null) {
                data = data + getString(stringId);
            }

            textView.setText(data);
            textView.setTextColor(mDesign.loadInputTextColor());

        } else {
            textView.setText(R.string.com_tap);
            textView.setTextColor(getResources().getColor(R.color.text_data_not_set));
        }
    }

    /**
     * Adds 'caller' = 'day' to the intent, passes it on to the activity's setCaller, and returns
     * what that call returns.
     */
    public Intent setCaller(Intent aIntent) {
        aIntent.putExtra("caller", "day");
        return getBase().setCaller(aIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 最終閲覧日に設定
        Intent	intent = getBase().getIntent();
        intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
        intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
        intent.putExtra("TARGET_DAY", getDate(Calendar.DATE));
        intent.putExtra("name_selector_id", getBase().getSelector());
        getBase().setIntent(intent);
    }

    @Override
    public void pagerNext() {
        // Moves the date forward a day and hides the keyboard before the base class advances the
        // pager; pagerPrev mirrors this backwards.
        changeDate(1);
        hideKeyBoard();
        super.pagerNext();
    }

    @Override
    public void pagerPrev() {
        changeDate(-1);
        hideKeyBoard();
        super.pagerPrev();
    }

    @Override
    public void updateTitle() {
        // 日を用いてタイトルを作成
        String title = getDateTitleString(Calendar.DATE);
        // 今日ならば今日の表示を付ける
        String nowStr = null;
        // On other days the today marker stays null.
        if(isToday())
        {
            nowStr = getString(R.string.com_today);
        }
        getBase().setActionBarTitle(title, nowStr);

        //広告の描画
        if(!getBase().isAdClear()){
            // An ad is requested on every title update unless the activity reports that ads are
            // cleared.
            loadFiveAd();
        }

    }


    /**
     * The three outcomes setSeiriSymbol can pick before its end-date and temperature checks; null
     * means none applies.
     */
    enum Estimation {
        Physiology, Ovulation, RealPhysiology
    }

    private void initFiveAd(){
        // Builds the loader once, for custom-layout ads in non-test mode, and initializes the ad
        // SDK with the application context unless it is already initialized.
        if (mAdLoader == null) {
            FiveAdConfig fiveAdConfig = new FiveAdConfig("YOUR_FIVE_APP_ID");
            fiveAdConfig.formats = EnumSet.of(FiveAdFormat.CUSTOM_LAYOUT);
            fiveAdConfig.isTest = false;

            Context context = requireActivity().getApplicationContext();
            mAdLoader = AdLoader.forConfig(context, fiveAdConfig);
            if (!FiveAd.isInitialized()) {
                FiveAd.initialize(context, fiveAdConfig);
            }
        }
    }

    private void loadFiveAd(){
        if (mAdLoader == null) {
            return;
        }
        // Requests a banner as wide as the day view. On success any previous ad view is removed
        // from its parent before the new one is added under calendar_native_ad and starts loading,
        // so repeated title updates do not stack ads; errors are only logged.
        AdSlotConfig adSlotConfig = new AdSlotConfig("YOUR_FIVE_SLOT_ID");
        mAdLoader.loadBannerAd(adSlotConfig, mDayView.getWidth(), new AdLoader.LoadBannerAdCallback() {
            @Override
            public void onLoad(@NonNull FiveAdCustomLayout customLayout) {
                if (mFiveAdView != null && mFiveAdView.getParent() != null) {
                    ((ViewGroup)mFiveAdView.getParent()).removeView(mFiveAdView);
                }
                mFiveAdView = customLayout;

                ViewGroup nativeAdView = (ViewGroup) mDayView.findViewById(R.id.calendar_native_ad);
                nativeAdView.addView(mFiveAdView);

                mFiveAdView.loadAdAsync();
            }

            @Override
            public void onError(@NonNull FiveAdErrorCode errorCode) {
                Log.d(TAG, "errorCode: " + errorCode.name());
            }
        });
    }

    @Override
    public void onRegist() {
        // Called when an inline editor saves: it hides the edit container and the keyboard, then
        // calls onResume directly. mOnStart is false at that point, so the day is redrawn with the
        // new entry.
        View dialog = mDayView.findViewById(R.id.diary_day_edit);
        dialog.setVisibility(View.GONE);
        hideKeyBoard();
        onResume();
    }

    @Override
    public void onDelete() {
        // Resets the id and edit-data extras on the activity intent to the string "null", the same
        // marker showEdit writes for a new entry, before hiding the editor and redrawing.
        getActivity().getIntent().putExtra("ID_YOTEI", "null");
        getActivity().getIntent().putExtra("ID_MEMO", "null");
        getActivity().getIntent().putExtra("edit_data", "null");

        View dialog = mDayView.findViewById(R.id.diary_day_edit);
        dialog.setVisibility(View.GONE);
        hideKeyBoard();
        onResume();
    }

    @Override
    public void onSetView() {
        hideKeyBoard();
        // Shows the edit container that showEdit and the tablet checkup path fill with a fragment.
        mDayView.findViewById(R.id.diary_day_edit).setVisibility(View.VISIBLE);
    }

    private void hideKeyBoard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that shows the day view.
        inputMethodManager.hideSoftInputFromWindow(mDayView.getWindowToken(), 0);
    }

    private void showConfirmDialog(final Object data) {
        // The order of these menu items fixes the index tests below: 0 edits, 1 deletes, and any
        // other index tweets.
        String[] items = { getString(R.string.com_edit), getString(R.string.com_delete), getString(R.string.com_twitter) };
        AlertDialog.Builder dialog = new AlertDialog.Builder(getBase());
        dialog.setTitle(R.string.com_menu);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showEdit(data);
                } else if (which == 1) {
                    // Deletion goes by the record id in the matching manager and shows a toast;
                    // onDelete then hides any open editor and redraws the day.
                    if (data instanceof DataMemo) {
                        DbMemoManager dbManager = new DbMemoManager(getBase());
                        dbManager.delete(((DataMemo)data).getId());
                        Toast.makeText(getBase(), getString(R.string.com_deleted), Toast.LENGTH_SHORT).show();
                    } else if (data instanceof DataYotei) {
                        DbYoteiManager dbManager = new DbYoteiManager(getBase());
                        dbManager.delete(((DataYotei)data).getId());
                        Toast.makeText(getBase(), getString(R.string.com_deleted), Toast.LENGTH_SHORT).show();
                    }
                    onDelete();
                } else {
                    tweet(data);
                }
            }
        });
        dialog.create().show();
    }

    private void showEdit(Object data) {
        // Adds a memo or schedule editor into diary_day_edit with the shown date as arg_calendar.
        // The record id travels on the activity intent as ID_MEMO or ID_YOTEI, or as the string
        // "null" for the add row; data of any other type adds no fragment, and only an empty
        // transaction is committed.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment pf;
        Bundle args = new Bundle();
        args.putSerializable("arg_calendar", getDateClone());
        if (data instanceof DataMemo) {
            pf = new MemoEditFragment();
            pf.setArguments(args);
            ft.add(R.id.diary_day_edit, pf);
            DataMemo memo = (DataMemo)data;
            if( memo.isTapToRegist() ){
                // 新規なのでIDは渡さない
                getActivity().getIntent().putExtra("ID_MEMO", "null");
            }else{
                Long id = memo.getId();
                getActivity().getIntent().putExtra("ID_MEMO", id.longValue());
            }
        } else if (data instanceof DataYotei) {
            pf = new YoteiEditFragment();
            pf.setArguments(args);
            ft.add(R.id.diary_day_edit, pf);
            DataYotei yotei = (DataYotei)data;
            if( yotei.isTapToRegist() ){
                // 新規なのでIDは渡さない
                getActivity().getIntent().putExtra("ID_YOTEI", "null");
            }else{
                Long id = yotei.getId();
                getActivity().getIntent().putExtra("ID_YOTEI", id.longValue());
            }
        }
        ft.commit();
    }

    private void tweet(Object data) {
        // Newlines are stripped. If message plus hashtag exceeds maxLength, the message is cut to
        // maxLength minus the hashtag length: with a maximum of 140, a 10-character hashtag and a
        // 200-character message, 130 characters remain before the hashtag.
        int maxLength = Integer.parseInt(getString(R.string.twitter_maxlength));
        String hashtag = getString(R.string.twitter_hashtag);

        String message = "";
        boolean memo = data instanceof DataMemo;
        if (memo) {
            message = ((DataMemo)data).getMessage().replace("\n", "");
        } else if (data instanceof DataYotei) {
            message = ((DataYotei)data).getMessage().replace("\n", "");
        }

        // An empty message shows the alert matching its type and posts nothing.
        if (message.length() <= 0) {
            if (memo) {
                showAlert(R.string.com_twitter_not_memo_message);
            } else if (data instanceof DataYotei) {
                showAlert(R.string.com_twitter_not_yotei_message);
            }
            return;
        }

        if (message.length() + hashtag.length() > maxLength) {
            int l = maxLength - hashtag.length();
            message = message.substring(0, l);
        }
        message = message + hashtag;

        getBase().tweetMessage(message);
    }
    /**
     * Holds a WebView passed in before the view existed; onCreateView attaches it and clears this
     * field.
     */
    private WebView mContentsWebView;

    public void setWebView(WebView webView) {
        // A View can have only one parent, so the WebView is first removed from any current one.
        // When the day view exists it goes straight into calendar_column; otherwise it waits in
        // mContentsWebView for onCreateView.
        ViewGroup vg = (ViewGroup)webView.getParent();
        if (vg != null)
        {
            vg.removeView(webView);
        }

        if (getView() != null) {
            ViewGroup main = (ViewGroup) getView().findViewById(R.id.calendar_column);
            main.addView(webView);
        } else {
            mContentsWebView = webView;
        }
    }

}
