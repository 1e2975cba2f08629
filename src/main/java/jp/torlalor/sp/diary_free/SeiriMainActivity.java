/*
 * Shows a cycle summary screen. On each resume it rebuilds a SeiriManager, looks up today's record
 * and fills the labels with the current term, the next and previous dates, the cycle length, four
 * range texts and five star ratings. When no record exists, it either shows fixed tutorial sample
 * text or hands off to SeiriEditActivity. Tapping one of the five rating boxes opens a dialog
 * whose id is kept in dispId; onPause writes that id into the activity's own intent, so the next
 * onResume reopens the same dialog. The date picker stores a hairan date through
 * DbCalenderManager, and each of the two ad WebViews is hidden once a load error is reported for
 * it.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.Application;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.SeiriManager;

/**
 * The fields location, inflateLayoutId, mTutorialPhase and sIsMonthlyAmount are not declared here,
 * so they come from BaseActivity, as do the tutorial methods (startTutorial, nextTutorial,
 * prevTutorial, closeTutorial) used below.
 */
public class SeiriMainActivity extends BaseActivity {
    /**
     * Intent extra key holding the id of the rating dialog to reopen. onPause writes it and
     * onResume reads it, where 0 means no dialog. It is package-visible, so other classes in this
     * package can also pass a starting dialog id with it.
     */
    static final String dispKaradaData = "disp_karada_data";
    /**
     * Bundle key under which mTutorialPhase is boxed in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String SAVE_INSTANCE_KEY_TUTORIAL_PHASE = "tutorial_phase";
    /**
     * Request code that onActivityResult answers by only restarting the tutorial.
     */
    private static final int REQUEST_SYSTEM_OVERLAY = 101;

    private SeiriManager seiriM;
    /**
     * Id of the rating dialog currently shown, as one of the INDEX_ values, or 0 when none is
     * showing. onPause resets it to 0 if the dialog is already closed.
     */
    private int dispId;
    /**
     * Holds the most recently created rating dialog, so that onPause and the dialog's OK button
     * can dismiss it.
     */
    private Dialog dialog;

    private ArrayList<DbMaternityChildManager.Data> mChildList;
    private MaternityManager mMaternityMng;
    private WebView mWebView;
    private WebView mWebViewTop;

    /**
     * Runs when the user picks a hairan date. It stores the date on the calendar row keyed by the
     * previous seiri date, then updates the two labels in place without waiting for the next
     * resume.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                DbCalenderManager db_manage;
                // A writable database is opened for this one write and closed right after
                // set_data.
                db_manage = new DbCalenderManager(new DbHelper(getApplicationContext()).getWritableDatabase());
                DataCalender data = new DataCalender();
                data.date_target = seiriM.getStrPrevSeiriDate(R.string.com_query_string_day);
                // The picker's month is zero-based, so 1 is added before formatting. For example,
                // monthOfYear 0 and dayOfMonth 3 give the "-01-03" part of the string.
                data.str_hairan_date = String.format("%04d-%02d-%02d", year, monthOfYear+1, dayOfMonth);
                db_manage.set_data(data);
                db_manage.close();
                ((TextView) findViewById(R.id.hairanyotei_txt)).setText(R.string.date_hairan);
                ((TextView) findViewById(R.id.str_hairan_yosoku)).setText(seiriM.getStrHairanDate(R.string.com_date_string_mdw));
            }
        };

    /**
     * Ids 1 to 5 for the five rating boxes. They are shared by onClick, disp_karada_data and
     * dispId, and 0 is kept free to mean no dialog.
     */
    private final int INDEX_ORIMONO = 1;
    private final int INDEX_HADA = 2;
    private final int INDEX_KARADA = 3;
    private final int INDEX_IRAIRA = 4;
    private final int INDEX_DIET = 5;

    private final int MENSTRUATION_FIRST = 1;
    private final int MENSTRUATION_LAST = 2;
    private final int FOLLICULAR = 3;
    private final int OVULATORY_FIRST = 4;
    private final int OVULATORY_LAST = 5;
    private final int LUTEAL_FIRST = 6;
    private final int LUTEAL_LAST = 7;

    /**
     * Builds a VIEW intent that targets this activity, for callers that want to open this screen.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SeiriMainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // location and inflateLayoutId are set before super.onCreate, so the base class already
        // sees them during its own setup. Every findViewById call comes after that call.
        addAddress(getString(R.string.page_SeiriMainActivity));

        location = Location.SEIRI;
        inflateLayoutId = R.layout.seiri_main;
        super.onCreate(savedInstanceState);

        findViewById(R.id.tab_seiri).setVisibility(View.VISIBLE);

        // replace leads to pay button
        TextView leadToPay = (TextView)findViewById(R.id.lead_to_pay_seiri);
        // The label keeps its layout text unless the application supplies a non-null replacement.
        String physio = ((Application)getApplication()).GetAppealPhysio();
        if(physio != null) {
            leadToPay.setText(physio);
        }

        ((TextView)findViewById(R.id.btn_seiri_kaisetu)).setOnClickListener(this);

        LinearLayout hairan_edit = (LinearLayout)findViewById(R.id.btn_hairan_edit);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The hairan edit button is shown and wired up only in "mode_pregnancy". In every other
        // mode it is removed from the layout.
        String mode = sp.getString("mode", null);
        if (mode.equals("mode_pregnancy")){
            hairan_edit.setVisibility(View.VISIBLE);
            hairan_edit.setOnClickListener(this);
        } else {
            hairan_edit.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_seiri_edit).setOnClickListener(this);
        findViewById(R.id.btn_seiri_more).setOnClickListener(this);
        findViewById(R.id.box_orimono).setOnClickListener(this);
        findViewById(R.id.box_hada).setOnClickListener(this);
        findViewById(R.id.box_karada).setOnClickListener(this);
        findViewById(R.id.box_iraira).setOnClickListener(this);
        findViewById(R.id.box_diet).setOnClickListener(this);

        // replace leads to pay button
        if (!sIsMonthlyAmount && isLocaleJp()) {
            findViewById(R.id.btn_lead_to_pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNewsEventActivity("https://app.example/page/appli/basic_service/index.php?type=seiri", true);
                }
            });
        } else {
            findViewById(R.id.btn_lead_to_pay).setVisibility(View.GONE);
        }

        //広告WebView
        mWebViewTop = (WebView) findViewById(R.id.seiri_ad_top);
        // The top ad view is null-checked because the inflated layout may not contain it. The
        // lower ad view is used without that check.
        if(mWebViewTop != null) {
            mWebViewTop.getSettings().setJavaScriptEnabled(true);
            mWebViewTop.setWebChromeClient(new WebChromeClient());
            // Both ad views share mWebViewClient. That field is initialised when the object is
            // constructed, before onCreate runs, so it is already non-null here.
            mWebViewTop.setWebViewClient(mWebViewClient);
            loadAdWebView(mWebViewTop, BaseActivity.getBaseUrl()+"advertisement/seiri3/_/");
        }

        mWebView = (WebView) findViewById(R.id.seiri_ad);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(mWebViewClient);
        loadAdWebView(mWebView, BaseActivity.getBaseUrl()+"advertisement/seiri2/_/");

        // createChildList runs here and again at the end of each successful onResume.
        createChildList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The manager is rebuilt on every resume, so edits made on the edit or list screens show
        // up when the user returns.
        seiriM = new SeiriManager(getApplicationContext());

        // 予測が決まっている箇所変更
        String dt = String.format("%04d-%02d-%02d", getDate(Calendar.YEAR), getDate(Calendar.MONTH), getDate(Calendar.DATE));
        DataCalender data = new DataCalender();
        data.date_target = dt;
        // A result of -1 means there is no cycle data for today. Any other value is passed to
        // getString2 as the prediction text id.
        int r = seiriM.getDateOfSeiriData(data);
        if(r == -1) {
            // During the tutorial, fixed sample texts fill the labels so the walkthrough has
            // something to point at. Outside the tutorial, the user is sent to SeiriEditActivity
            // and this screen closes.
            if(isTutorial(this)) {
                ((TextView)findViewById(R.id.seiri_cycle_today)).setText("月経前期");
                ((TextView)findViewById(R.id.prediction_today)).setText("比較的妊娠しにくい時期");
                ((TextView)findViewById(R.id.str_seiri_yosoku)).setText("1/8(金)");
                ((TextView)findViewById(R.id.str_hairan_yosoku)).setText("12/25(金)");
                ((TextView)findViewById(R.id.str_seiri_syuki)).setText("25日間");
                ((TextView)findViewById(R.id.str_zenkai_seiri)).setText("12/14(月)");
                ((TextView)findViewById(R.id.str_ninshin_1)).setText("12/23～12/27");
                ((TextView)findViewById(R.id.str_ninshin_2)).setText("12/20～12/22\n12/28～12/19");
                ((TextView)findViewById(R.id.str_ninshin_3)).setText("12/14～12/19");
                ((TextView)findViewById(R.id.str_ninshin_4)).setText("1/1～1/7");
            } else {
                startActivity(new Intent(this, SeiriEditActivity.class));
                finish();
            }
            // Returning early skips the star ratings, the dialog reopen and createChildList for
            // the no-data case.
            return;
        } else {
            // タイトル
            int term = seiriM.getNowTermId();
            // getNowTermId is used directly as an index into this array, unlike getNowTermIdOf7,
            // which the star ratings use below.
            String[] str_term = getResources().getStringArray(R.array.seiri_str_term);
            setActionBarTitle(getString(R.string.seiri_yosoku_title), null);
            ((TextView)findViewById(R.id.seiri_cycle_today)).setText(str_term[term]);
            ((TextView)findViewById(R.id.prediction_today)).setText(seiriM.getString2(r));
            ((TextView)findViewById(R.id.str_seiri_yosoku)).setText(seiriM.getStrNextSeiriDate());
            String mode = PreferenceManager.getDefaultSharedPreferences(this).getString("mode", null);
            // In pregnancy mode with a stored hairan date, the label switches to
            // R.string.date_hairan and shows that date. In all other cases it shows
            // R.string.seiri_hairan with the predicted date.
            if (mode.equals("mode_pregnancy") && !seiriM.getStrHairanDate(R.string.com_date_string_mdw).equals("")){ // 排卵日が登録済み
                ((TextView)findViewById(R.id.hairanyotei_txt)).setText(R.string.date_hairan);
                ((TextView)findViewById(R.id.str_hairan_yosoku)).setText(seiriM.getStrHairanDate(R.string.com_date_string_mdw));
            } else {
                ((TextView)findViewById(R.id.hairanyotei_txt)).setText(R.string.seiri_hairan);
                ((TextView)findViewById(R.id.str_hairan_yosoku)).setText(seiriM.getStrHairanYosokuDate());
            }
            ((TextView)findViewById(R.id.str_seiri_syuki)).setText(seiriM.getSeiriTermDay());
            ((TextView)findViewById(R.id.str_zenkai_seiri)).setText(seiriM.getStrPrevSeiriDate(R.string.com_date_string_mdw));

            // The returned array must have at least four entries. They are shown in reverse: index
            // 3 goes to str_ninshin_1 and index 0 goes to str_ninshin_4.
            String[] str_ninshin = seiriM.getTermOfData(data);
            ((TextView)findViewById(R.id.str_ninshin_1)).setText(str_ninshin[3]);
            // The com_dot separator in the second range string is turned into a line break, so two
            // ranges stack on separate lines in one label.
            String mmdd = str_ninshin[2].replace(getString(R.string.com_dot), getString(R.string.com_newline));
            ((TextView)findViewById(R.id.str_ninshin_2)).setText(mmdd);
            ((TextView)findViewById(R.id.str_ninshin_3)).setText(str_ninshin[1]);
            ((TextView)findViewById(R.id.str_ninshin_4)).setText(str_ninshin[0]);


            // The ratings use the seven-step term (1 to 7). For example, term 4 gives 5 stars for
            // orimono, 5 for hada, 4 for karada, 4 for iraira and 5 for diet.
            term = seiriM.getNowTermIdOf7();
            setStar((LinearLayout) findViewById(R.id.stars_orimono), getStarCountForLeukorrhea(term));
            setStar((LinearLayout) findViewById(R.id.stars_hada), getStarCountForSkin(term));
            setStar((LinearLayout) findViewById(R.id.stars_karada), getStarCountForBody(term));
            setStar((LinearLayout) findViewById(R.id.stars_iraira), getStarCountForIrritate(term));
            setStar((LinearLayout) findViewById(R.id.stars_diet), getStarCountForDiet(term));

            // ダイアログ表示
            Bundle extras = getIntent().getExtras();
            // The extra is the dispId that onPause stored. A non-zero value reopens that dialog
            // after a pause, for example after rotation or returning from another app.
            if (extras != null) {
                int karada_data_num = extras.getInt(dispKaradaData, 0);
                if (karada_data_num != 0) {
                    disp_karada_data(null, karada_data_num);
                }
            }
        }
        // createChildList is only reached when today has data, because the no-data branch returns
        // first.
        createChildList();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // This runs on every focus change, whether focus is gained or lost. The tutorial is
        // started and its phase advanced unless the phase already equals TutorialPhase.SeiriEdit.
        if (mTutorialPhase != TutorialPhase.SeiriEdit.ordinal()) {
            // チュートリアル開始
            startTutorial();
            setTurorialPhase();
        }
    }

    /**
     * Views not handled here, including those in the shared tab bar, fall through to
     * BaseActivity.onClick.
     */
    @Override
    public void onClick(View view) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        int id = view.getId();
        if (id == R.id.box_orimono) {
            disp_karada_data(view, INDEX_ORIMONO);
        } else if (id == R.id.box_hada) {
            disp_karada_data(view, INDEX_HADA);
        } else if (id == R.id.box_karada) {
            disp_karada_data(view, INDEX_KARADA);
        } else if (id == R.id.box_iraira) {
            disp_karada_data(view, INDEX_IRAIRA);
        } else if (id == R.id.box_diet) {
            disp_karada_data(view, INDEX_DIET);
        } else if (id == R.id.btn_seiri_kaisetu) {
            seiri_kaisetu();
        } else if (id == R.id.btn_hairan_edit) {
            // The picker opens on today's year, zero-based month and day, which matches the
            // zero-based month that mDateSetListener expects.
            Calendar dt = Calendar.getInstance();
            jp.co.welnolio.rhythm_diary.lib.DatePickerDialog datePicker = jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.newInstance(mDateSetListener,
                    dt.get(Calendar.YEAR), dt.get(Calendar.MONTH), dt.get(Calendar.DAY_OF_MONTH), false);

            // 起点が1970年未満もしくは終点が2100年以降の場合に対応
            datePicker.setYearRange(Math.max(1970, datePicker.getMinYear()), Math.min(2100, datePicker.getMaxYear()));

            datePicker.show(getSupportFragmentManager(), "datePickerDialog");
        } else if (id == R.id.btn_seiri_edit) {
            seiri_edit();
        } else if (id == R.id.btn_seiri_more) {
            seiri_more();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mTutorialPhase is boxed and stored, then cast back to Integer on restore.
        outState.putSerializable(SAVE_INSTANCE_KEY_TUTORIAL_PHASE, mTutorialPhase);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A null bundle leaves mTutorialPhase at whatever value the base class gave it.
        if (savedInstanceState == null) {
            return;
        }

        mTutorialPhase = (Integer) savedInstanceState.getSerializable(SAVE_INSTANCE_KEY_TUTORIAL_PHASE);
    }

    /**
     * Rebuilds the row with exactly five scaled star images, and the first star_num of them are
     * lit. For example, 3 gives three lit and two unlit stars, 0 gives all unlit, and any value of
     * 5 or more gives all lit. removeAllViews stops repeated resumes from adding extra stars.
     */
    private void setStar(LinearLayout layout, int star_num) {
        layout.removeAllViews();
        Bitmap[] bitmap = resizeStar();
        Bitmap starOn = bitmap[0];
        Bitmap starOff = bitmap[1];
        for (int i = 0; i < 5; i++) {
            ImageView img = new ImageView(getApplicationContext());
            if (i < star_num) {
                img.setImageBitmap(starOn);
            } else {
                img.setImageBitmap(starOff);
            }
            layout.addView(img);
        }
    }

    @SuppressWarnings("deprecation")
    private void seiri_kaisetu() {
        Intent intent;

        intent = new Intent(this, SeiriInfoActivity.class);
        // Passes the current seven-step term (1 to 7). With request code 0, the result reaches the
        // default branch of onActivityResult, which closes this screen when SeiriInfoActivity
        // returns the msg "tabbar".
        intent.putExtra("SEIRI_TERM", seiriM.getNowTermIdOf7());

        startActivityForResult(intent, 0);
    }

    @SuppressWarnings("deprecation")
    private void seiri_edit() {
        Intent intent;

        // setCaller tags the intent with caller "seiri". The two extras open the edit screen as a
        // dialog with no target preselected, and its result also goes to the default branch of
        // onActivityResult.
        intent = setCaller(new Intent(this, SeiriEditActivity.class));
        intent.putExtra("TARGET_SELECTED", false);
        intent.putExtra("IsDialog", true);

        startActivityForResult(intent, 0);
    }

    @SuppressWarnings("deprecation")
    private void seiri_more() {
        Intent intent;

        intent = new Intent(this, SeiriListActivity.class);
        // The caller tag lets the list screen tell that it was opened from here.
        intent = setCaller(intent);
        startActivity(intent);
        // This screen finishes after opening the list; back from the list opens it again (getCaller "seiri").
        finish();
    }

    @Override
    protected void onPause() {
        // If no dialog is showing, dispId is cleared, so the intent extra written below carries 0
        // and onResume will not reopen anything. A showing dialog keeps its id and is dismissed so
        // that it does not leak across the pause.
        if (dialog == null || !dialog.isShowing()) {
            dispId = 0;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        Intent intent = getIntent();
        // Writing the id into the activity's own intent makes it available to
        // getIntent().getExtras() in the next onResume.
        intent.putExtra(dispKaradaData, dispId);
        setIntent(intent);
        super.onPause();

        // The tutorial overlay is closed on every pause. onWindowFocusChanged or onActivityResult
        // start it again.
        closeTutorial();
    }

    /**
     * Looks up the title, star count and message array for the box id, then builds a fresh dialog
     * and records the id in dispId. An unknown id is logged and shown as orimono.
     */
    private void disp_karada_data(View view, int id) {
        int term = seiriM.getNowTermIdOf7();
        int titleId = 0;
        int messageId = 0;
        int num = 0;
        if (id == INDEX_ORIMONO) {
            titleId = R.string.seiri_orimono;
            num = getStarCountForLeukorrhea(term);
            messageId = R.array.messages_orimono;
        } else if (id == INDEX_HADA) {
            titleId = R.string.seiri_hada;
            num = getStarCountForSkin(term);
            messageId = R.array.messages_hada;
        } else if (id == INDEX_KARADA) {
            titleId = R.string.seiri_karada;
            num = getStarCountForBody(term);
            messageId = R.array.messages_karada;
        } else if (id == INDEX_IRAIRA) {
            titleId = R.string.seiri_iraira;
            num = getStarCountForIrritate(term);
            messageId = R.array.messages_iraira;
        } else if (id == INDEX_DIET) {
            titleId = R.string.seiri_diet;
            num = getStarCountForDiet(term);
            messageId = R.array.messages_diet;
        } else {
            Log.e(getClass().getName(), "Select illegal karada data.");
            titleId = R.string.seiri_orimono;
            num = getStarCountForLeukorrhea(term);
            messageId = R.array.messages_orimono;
        }

        // A new dialog is created on each call and replaces the field. Only the newest dialog can
        // then be dismissed through dialog.
        dialog = DialogManager.customize(this, R.layout.dialog_seiri);

        ((TextView)dialog.findViewById(R.id.title)).setText(titleId);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layout_stars);
        Bitmap[] bitmap = resizeStar();
        Bitmap starOn = bitmap[0];
        Bitmap starOff = bitmap[1];
        // This fills the dialog with five stars in the same way setStar fills the screen rows. The
        // dialog's layout is new, so no views need clearing first.
        for (int i = 0; i < 5; i++) {
            ImageView img = new ImageView(getApplicationContext());
            if (i < num) {
                img.setImageBitmap(starOn);
            } else {
                img.setImageBitmap(starOff);
            }
            layout.addView(img);
        }

        DesignParam param = DesignParam.getInstance(this);
        TextView buttonOk = (TextView) dialog.findViewById(R.id.button_ok);
        setBackgroundDrawable(buttonOk, param.loadPopupButton());
        buttonOk.setTextColor(param.loadButtonTextColor());
        ((TextView) dialog.findViewById(R.id.title)) .setTextColor(param.loadContentsTextColor());
        ((TextView) dialog.findViewById(R.id.str_message)).setTextColor(param.loadContentsTextColor());

        ((TextView) dialog.findViewById(R.id.str_message)).setText(getResources().getStringArray(messageId)[term - 1]);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // dispId is set only after show, so onPause sees a non-zero id only for a dialog that was
        // actually opened.
        dispId = id;
    }

    @Override
    public Intent setCaller(Intent intent) {
        // Every intent passed through here carries caller "seiri" before the base class adds its
        // own data.
        intent.putExtra("caller", "seiri");
        return super.setCaller(intent);
    }

    @SuppressWarnings("deprecation")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // During the tutorial, Back steps the tutorial back one phase and is consumed.
            // Otherwise it opens DiaryBaseActivity, finishes this screen and still passes the key
            // to the base handler.
            if (isTutorial(this)) {
                prevTutorial();
            } else {
                startActivity(new Intent(getApplicationContext(), DiaryBaseActivity.class));
                finish();
                return super.onKeyDown(keyCode, event);
            }
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode) {
            // Request code 100 refreshes the screen by calling onResume directly and restarts the
            // tutorial. RESULT_OK moves the tutorial forward one phase, and any other result moves
            // it back.
            case 100:
                onResume();
                startTutorial();
                if(resultCode == Activity.RESULT_OK) {
                    nextTutorial();
                } else {
                    prevTutorial();
                }
                break;
            case REQUEST_SYSTEM_OVERLAY:
                startTutorial();
                break;
            default:
                // This covers request code 0 from seiri_kaisetu and seiri_edit. Only a returned
                // msg of "tabbar" closes this screen.
                if (intent != null &&
                    intent.getStringExtra("SeiriInfoActivity.msg") != null) {
                    String msg = intent.getStringExtra("SeiriInfoActivity.msg");
                    if(msg.equals("tabbar")) {
                        finish();
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onSkinUpdate() {
        // Re-applies DesignParam colors, backgrounds and icons to every themed view on this
        // screen. A view added to the layout stays unthemed until it is added here.
        super.onSkinUpdate();

        DesignParam param = DesignParam.getInstance(this);

        ((TextView)findViewById(R.id.kinou_label_kanousei)).setTextColor(param.loadKinouLabelTextColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.kinou_label_kanousei)), param.loadKinouLabelBackGround());
        ((TextView)findViewById(R.id.kinou_label_sisu)).setTextColor(param.loadKinouLabelTextColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.kinou_label_sisu)), param.loadKinouLabelBackGround());
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.seiri_yosoku_shape_1)), param.loadSeiriYosokuAreaTop());
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.seiri_yosoku_shape_2)), param.loadFrameBorderBottom());
        ((TextView)findViewById(R.id.seiri_cycle_today)).setTextColor(param.loadCycleColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.seiri_cycle_today)), param.loadCycle());
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.seiriyosoku_frame)), param.loadTableUpperLeft());
        ((TextView)findViewById(R.id.str_seiri_yosoku)).setTextColor(param.loadContentsTextColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.str_seiri_yosoku)), param.loadTableUpperRight());
        ((TextView)findViewById(R.id.seiriyosoku_txt)).setTextColor(param.loadContentsTextColor());
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.hairanyosoku_frame)), param.loadFrameBorder());
        ((TextView)findViewById(R.id.str_hairan_yosoku)).setTextColor(param.loadContentsTextColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.str_hairan_yosoku)), param.loadFrameBorder());
        ((TextView)findViewById(R.id.hairanyotei_txt)).setTextColor(param.loadContentsTextColor());
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.shuki_frame)), param.loadFrameBorder());
        ((TextView)findViewById(R.id.str_seiri_syuki)).setTextColor(param.loadContentsTextColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.str_seiri_syuki)), param.loadFrameBorder());
        ((TextView)findViewById(R.id.shuki_txt)).setTextColor(param.loadContentsTextColor());
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.zenkai_frame)), param.loadTableLowerLeft());
        ((TextView)findViewById(R.id.str_zenkai_seiri)).setTextColor(param.loadContentsTextColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.str_zenkai_seiri)), param.loadTableLowerRight());
        ((TextView)findViewById(R.id.zenkai_txt)).setTextColor(param.loadContentsTextColor());
        ((TextView)findViewById(R.id.ninshin_1)).setTextColor(param.loadCycleColor());
        // ninshin_1 and ninshin_2 use the cycle text color on the highest and high backgrounds.
        // ninshin_3 and ninshin_4 below use the frame border color on the lower and table-corner
        // backgrounds.
        setBackgroundDrawable(((TextView)findViewById(R.id.ninshin_1)), param.loadHighest());
        ((TextView)findViewById(R.id.str_ninshin_1)).setTextColor(param.loadContentsTextColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.str_ninshin_1)), param.loadTableUpperRight());
        ((TextView)findViewById(R.id.ninshin_2)).setTextColor(param.loadCycleColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.ninshin_2)), param.loadHigh());
        ((TextView)findViewById(R.id.str_ninshin_2)).setTextColor(param.loadContentsTextColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.str_ninshin_2)), param.loadFrameBorder());
        ((TextView)findViewById(R.id.ninshin_3)).setTextColor(param.loadFrameBorderColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.ninshin_3)), param.loadLower());
        ((TextView)findViewById(R.id.str_ninshin_3)).setTextColor(param.loadContentsTextColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.str_ninshin_3)), param.loadFrameBorder());
        ((TextView)findViewById(R.id.ninshin_4)).setTextColor(param.loadFrameBorderColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.ninshin_4)), param.loadTableLowerLeft());
        ((TextView)findViewById(R.id.str_ninshin_4)).setTextColor(param.loadContentsTextColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.str_ninshin_4)), param.loadTableLowerRight());
        // The first box gets the top-border frame, the last gets the bottom-border frame and the
        // three in between share the plain frame, which together draw them as one bordered list.
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.box_orimono)), param.loadFrameBorderTop());
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.box_hada)), param.loadFrameBorder());
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.box_karada)), param.loadFrameBorder());
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.box_iraira)), param.loadFrameBorder());
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.box_diet)), param.loadFrameBorderBottom());
        ((LinearLayout)findViewById(R.id.tab_seiri_back)).setBackgroundColor(param.loadActionbarColor());
        ((TextView)findViewById(R.id.btn_seiri_kaisetu)).setTextColor(param.loadPhysioCommentTextColor());
        setBackgroundDrawable(((TextView)findViewById(R.id.btn_seiri_kaisetu)), param.loadTextButton());
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.btn_seiri_edit)), param.loadTextButton());
        ((TextView)findViewById(R.id.seiri_edit_txt)).setTextColor(param.loadContentsTextColor());
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.btn_seiri_more)), param.loadTextButton());
        ((TextView)findViewById(R.id.seiri_more_txt)).setTextColor(param.loadContentsTextColor());
        setBackgroundDrawable(((LinearLayout)findViewById(R.id.btn_hairan_edit)), param.loadTextButton());
        ((TextView)findViewById(R.id.hairan_edit_txt)).setTextColor(param.loadContentsTextColor());
        ((TextView)findViewById(R.id.prediction_today)).setTextColor(param.loadContentsTextColor());
        ((TextView)findViewById(R.id.kyouha)).setTextColor(param.loadCycleColor());
        ((TextView)findViewById(R.id.desu)).setTextColor(param.loadCycleColor());
        ((TextView)findViewById(R.id.orimono_txt)).setTextColor(param.loadContentsTextColor());
        ((TextView)findViewById(R.id.hada_txt)).setTextColor(param.loadContentsTextColor());
        ((TextView)findViewById(R.id.karada_txt)).setTextColor(param.loadContentsTextColor());
        ((TextView)findViewById(R.id.iraira_txt)).setTextColor(param.loadContentsTextColor());
        ((TextView)findViewById(R.id.diet_txt)).setTextColor(param.loadContentsTextColor());
        ((ImageView)findViewById(R.id.seiriyosoku_img)).setImageDrawable(param.loadSeiriYosokuImage());
        ((ImageView)findViewById(R.id.hairanyotei_img)).setImageDrawable(param.loadHairanYosokuImage());
        ((ImageView)findViewById(R.id.shuki_img)).setImageDrawable(param.loadSeiriImage());
        ((ImageView)findViewById(R.id.zenkai_img)).setImageDrawable(param.loadSeiriImage());
        ((ImageView)findViewById(R.id.orimono_img)).setImageDrawable(param.loadOrimonoImage());
        ((ImageView)findViewById(R.id.hada_img)).setImageDrawable(param.loadHadaImage());
        ((ImageView)findViewById(R.id.karada_img)).setImageDrawable(param.loadKaradaImage());
        ((ImageView)findViewById(R.id.iraira_img)).setImageDrawable(param.loadIrairaImage());
        ((ImageView)findViewById(R.id.diet_img)).setImageDrawable(param.loadDietImage());
    }

    /**
     * Returns the lit and unlit star bitmaps, in that order, each scaled to a square of the size
     * calculateStarSize gives. Landscape passes 0 and portrait passes 1. Any other orientation
     * leaves the size at 0.
     */
    private Bitmap[] resizeStar() {
        int starWidth = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            starWidth = calculateStarSize(0);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            starWidth = calculateStarSize(1);
        }

        DesignParam param = DesignParam.getInstance(this);

        // Both DesignParam star drawables are cast to BitmapDrawable, so the skin must supply
        // bitmap images for them.
        BitmapDrawable drawable = (BitmapDrawable)param.loadStarOnImage();
        Bitmap bitmap = drawable.getBitmap();
        bitmap = Bitmap.createScaledBitmap(bitmap, starWidth, starWidth, true);
        Bitmap starOnBitmap = bitmap;

        drawable = (BitmapDrawable)param.loadStarOffImage();
        bitmap = drawable.getBitmap();
        bitmap = Bitmap.createScaledBitmap(bitmap, starWidth, starWidth, true);
        Bitmap starOffBitmap = bitmap;

        Bitmap[] bitmaps = new Bitmap[2];
        bitmaps[0] = starOnBitmap;
        bitmaps[1] = starOffBitmap;

        return bitmaps;
    }

    /**
     * Returns one twelfth of the display height for ratio 0 and one twelfth of the width
     * otherwise, using integer division. For example, a 1080-pixel width gives 90 pixels and a
     * 1000-pixel width gives 83.
     */
    private int calculateStarSize(int ratio) {
        int STAR_BASE_DIVIDE = 12;
        int width, height;
        Display display = getWindowManager().getDefaultDisplay();

        Point p = new Point();
        display.getSize(p);
        width = p.x;
        height = p.y;

        if (ratio == 0){
            return height / STAR_BASE_DIVIDE;
        }else{
            return width / STAR_BASE_DIVIDE;
        }
    }

    /**
     * Checks the radio button that matches the stored mode and makes all four radios
     * non-clickable, so taps go to their wrapper rows instead. Every wrapper except the current
     * mode's row is then given this activity as its click listener.
     */
    private void setRadioMaternityMode() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String mode = sp.getString("mode", null);

        RadioButton normal = (RadioButton)findViewById(R.id.maternity_seiri_record_ninshin_normal_radio);
        RadioButton maternity = (RadioButton)findViewById(R.id.maternity_seiri_record_ninshin_maternity_radio);
        RadioButton pregnancy = (RadioButton)findViewById(R.id.maternity_seiri_record_ninshin_pregnancy_radio);
        RadioButton no_cycle = (RadioButton)findViewById(R.id.maternity_seiri_record_ninshin_no_cycle_radio);

        normal.setChecked(mode.equals("mode_normal"));
        maternity.setChecked(mode.equals("mode_maternity"));
        pregnancy.setChecked(mode.equals("mode_pregnancy"));
        no_cycle.setChecked(mode.equals("mode_no_cycle"));

        normal.setClickable(false);
        maternity.setClickable(false);
        pregnancy.setClickable(false);
        no_cycle.setClickable(false);

        RelativeLayout normalWrapper = (RelativeLayout)findViewById(R.id.maternity_seiri_record_ninshin_normal);
        RelativeLayout maternityWrapper = (RelativeLayout)findViewById(R.id.maternity_seiri_record_ninshin_maternity);
        RelativeLayout pregnancyWrapper = (RelativeLayout)findViewById(R.id.maternity_seiri_record_ninshin_pregnancy);
        RelativeLayout noCycleWrapper = (RelativeLayout)findViewById(R.id.maternity_seiri_record_ninshin_no_cycle);

        switch(mode) {
            case "mode_normal":
                maternityWrapper.setOnClickListener(this);
                pregnancyWrapper.setOnClickListener(this);
                noCycleWrapper.setOnClickListener(this);
                break;
            case "mode_maternity":
                normalWrapper.setOnClickListener(this);
                pregnancyWrapper.setOnClickListener(this);
                noCycleWrapper.setOnClickListener(this);
                break;
            case "mode_pregnancy":
                normalWrapper.setOnClickListener(this);
                maternityWrapper.setOnClickListener(this);
                noCycleWrapper.setOnClickListener(this);
                break;
            case "mode_no_cycle":
                normalWrapper.setOnClickListener(this);
                maternityWrapper.setOnClickListener(this);
                pregnancyWrapper.setOnClickListener(this);
                break;
        }
    }

    /**
     * オリモノ
     * @param termIdx 周期1-7
     */
    private int getStarCountForLeukorrhea(int termIdx) {
        // Maps the seven-step term to a star count. Term 4 gives the maximum of 5, terms 1, 2 and
        // 7 give 1, and any value outside 1 to 7 gives 0, which shows no lit stars.
        switch (termIdx) {
            case 1:
            case 2:
            case 7:
                return 1;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 4;
            case 6:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * 肌
     * @param termIdx 周期1-7
     */
    private int getStarCountForSkin(int termIdx) {
        // Term 4 gives 5 stars and term 3 gives 4. Terms 2, 5 and 6 give 3, terms 1 and 7 give 2,
        // and values outside 1 to 7 give 0.
        switch (termIdx) {
            case 1:
            case 7:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
            case 6:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * カラダ
     * @param termIdx 周期1-7
     */
    private int getStarCountForBody(int termIdx) {
        // Term 3 gives the maximum of 5 and term 4 gives 4. Term 5 gives 3, terms 2 and 6 give 2,
        // terms 1 and 7 give 1, and values outside the range give 0.
        switch (termIdx) {
            case 1:
            case 7:
                return 1;
            case 2:
            case 6:
                return 2;
            case 3:
                return 5;
            case 4:
                return 4;
            case 5:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * イライラ
     * @param termIdx 周期1-7
     */
    private int getStarCountForIrritate(int termIdx) {
        // Term 3 gives 5 stars, and terms 2 and 4 give 4. Terms 5 and 6 give 3, terms 1 and 7 give
        // 2, and values outside the range give 0.
        switch (termIdx) {
            case 1:
            case 7:
                return 2;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 4;
            case 5:
            case 6:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * ダイエット
     * @param termIdx 周期1-7
     */
    private int getStarCountForDiet(int termIdx) {
        // Terms 3 and 4 both give 5 stars and term 5 gives 3. Terms 2 and 6 give 2, terms 1 and 7
        // give 1, and values outside the range give 0.
        switch (termIdx) {
            case 1:
            case 7:
                return 1;
            case 2:
            case 6:
                return 2;
            case 3:
            case 4:
                return 5;
            case 5:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Shared by both ad views, with one failure flag per view. A reported error only sets that
     * view's flag, and the view is hidden when its page load finishes. The flags are never
     * cleared, so a view that failed once stays hidden on later loads.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        private boolean mIsFailureTop = false;
        private boolean mIsFailure = false;

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URL handling is passed to processUrl, whose return value decides whether the WebView
            // itself loads the URL.
            return processUrl(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The views are compared by reference, so each flag hides only its own view.
            if (view == mWebViewTop && mIsFailureTop)
                mWebViewTop.setVisibility(View.GONE);
            if (view == mWebView && mIsFailure)
                mWebView.setVisibility(View.GONE);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors are only recorded here. Hiding waits for onPageFinished, which follows the
            // failed load.
            if (view == mWebViewTop) mIsFailureTop = true;
            if (view == mWebView) mIsFailure = true;
        }
    };
}
