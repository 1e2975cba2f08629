/*
 * Shows the basal body temperature graph screen as a GraphBaseActivity subclass. It supplies the
 * base class with the list query, value formatting, target screens and a graph adapter. It also
 * loads two advertisement WebViews, each of which hides itself after a load error. In onResume it
 * turns the temperature period data from SeiriManager into three rows of date ranges.
 * TaionGraphAdapter fixes the Y axis at 33 to 43 and adds one horizontal line at 36.7.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.co.welnolio.rhythm_diary.lib.Application;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.GraphView;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.SeiriManager;

public class TaionGraphActivity extends GraphBaseActivity {
	private static final int TAP_TO_REGIST_HORIZONTAL_COUNT_LAND = 3;

	private WebView mWebViewTop, mWebView;
	/**
	 * Both ad WebViews share this client. It remembers a receive error separately for each view
	 * and hides that view once its page finishes. The flags are only ever set to true here, so a
	 * view that failed stays hidden on any later page finish.
	 */
	private WebViewClient mCustomWebViewClient = new WebViewClient() {
		private boolean mIsFailureTop = false;
		private boolean mIsFailure = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Link handling is passed on to the inherited mWebViewClient, so both ad views follow
			// the same URL rules as the rest of the base activity.
			return mWebViewClient.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (view == mWebViewTop) {
				if (mIsFailureTop) {
					mWebViewTop.setVisibility(View.GONE);
				}
			}
			if (view == mWebView) {
				if (mIsFailure) {
					mWebView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			if (view == mWebViewTop) {
				mIsFailureTop = true;
			}
			if (view == mWebView) {
				mIsFailure = true;
			}
		}
	};

	/**
	 * Builds an explicit intent for this screen with ACTION_VIEW set. Callers only need a Context.
	 */
	public static Intent createIntent(Context context){
		Intent intent = new Intent(context, TaionGraphActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//レイアウトID設定
		inflateLayoutId = R.layout.taion_graph;
		//タップで登録できるように
		mTapToRegistCount = 1;
        // The layout id, tap-to-register count, address and location are all assigned before
        // super.onCreate, so they are already in place when the base class's onCreate runs.
        addAddress(getString(R.string.page_TaionGraphActivity));
		location = Location.TAION;
		super.onCreate(savedInstanceState);

		// The pay-lead button is removed when sIsMonthlyAmount is set or the locale is not
		// Japanese. Otherwise a tap opens the news event page with the temperature type.
		if (BaseActivity.sIsMonthlyAmount || !isLocaleJp()) {
			findViewById(R.id.btn_lead_to_pay).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_lead_to_pay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startNewsEventActivity("https://app.example/page/appli/basic_service/index.php?type=taion", true);
				}
			});
		}
		TextView lead_to_pay = (TextView) findViewById(R.id.lead_to_pay_taion);
		//application共有変数の読み込み
		Application data = ((Application)this.getApplication());
		//応援メッセージの取得
		String message = data.GetAppealTemp();
		// The message comes from the shared Application object. When it is null, the TextView
		// keeps whatever text the layout gave it.
		if (message != null) {
			lead_to_pay.setText(message);
		}

		mWebViewTop = (WebView) findViewById(R.id.ad_webview_top);
		mWebViewTop.getSettings().setJavaScriptEnabled(true);
		mWebViewTop.setWebChromeClient(new WebChromeClient());
		mWebViewTop.setWebViewClient(mCustomWebViewClient);
		// The top view loads the taion3 advertisement path and the lower view loads the taion2
		// path, both relative to BaseActivity.getBaseUrl(). Each view has JavaScript enabled and
		// the shared error-tracking client.
		loadAdWebView(mWebViewTop, BaseActivity.getBaseUrl() + "advertisement/taion3/_/");
		mWebView = (WebView) findViewById(R.id.ad_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(mCustomWebViewClient);
		loadAdWebView(mWebView, BaseActivity.getBaseUrl() + "advertisement/taion2/_/");
		//モードによって妊娠予測の表示を消すようにする
		SharedPreferences getmode = PreferenceManager.getDefaultSharedPreferences(this);
		String mode = getmode.getString("mode", null);
		// The cycle mode is read from the default SharedPreferences under the key "mode". The
		// value "mode_no_cycle" hides the pregnancy prediction block.
		if(mode.equals("mode_no_cycle")){
			findViewById(R.id.ninshin_yosoku_taion).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		MaternityManager maternityManager = new MaternityManager(this);
		// The prediction block is hidden in maternity mode or when sIsMonthlyAmount is false. Only
		// the else branch styles the block and fills in its three date ranges.
		if(maternityManager.isMaternityMode() || !sIsMonthlyAmount)
		{
			//とりあえずマタニティモードまたは無料は非表示にしとく
			findViewById(R.id.ninshin_yosoku_taion).setVisibility(View.GONE);
		}else{
			//非デフォルトのデザイン設定に対応
			DesignParam designParam = DesignParam.getInstance(this);
			// Each label and table cell takes its text colour and background from DesignParam, so
			// a non-default design is applied every time the screen resumes.
			TextView titleview = (TextView)findViewById(R.id.kinou_label_kanousei);
			titleview.setTextColor(designParam.loadKinouLabelTextColor());
			setBackgroundDrawable(titleview, designParam.loadKinouLabelBackGround());

			TextView G_1view = (TextView)findViewById(R.id.ninshin_1);
			G_1view.setTextColor(designParam.loadCycleColor());
			setBackgroundDrawable(G_1view, designParam.loadHighest());

			TextView T_1view = (TextView)findViewById(R.id.str_ninshin_1);
			T_1view.setTextColor(designParam.loadContentsTextColor());
			setBackgroundDrawable(T_1view, designParam.loadTableUpperRight());

			TextView G_2view = (TextView)findViewById(R.id.ninshin_2);
			G_2view.setTextColor(designParam.loadCycleColor());
			setBackgroundDrawable(G_2view, designParam.loadHigh());

			TextView T_2view = (TextView)findViewById(R.id.str_ninshin_2);
			T_2view.setTextColor(designParam.loadContentsTextColor());
			setBackgroundDrawable(T_2view, designParam.loadFrameBorder());

			TextView G_3view = (TextView)findViewById(R.id.ninshin_3);
			G_3view.setTextColor(designParam.loadFrameBorderColor());
			setBackgroundDrawable(G_3view, designParam.loadTableLowerLeft());

			TextView T_3view = (TextView)findViewById(R.id.str_ninshin_3);
			T_3view.setTextColor(designParam.loadContentsTextColor());
			setBackgroundDrawable(T_3view, designParam.loadTableLowerRight());

			TextView caution_view  = (TextView)findViewById(R.id.str_caution_ninshin_taion);
			caution_view.setTextColor(designParam.loadContentsTextColor());

			//ここに妊娠予測計算
			SeiriManager seiriManager = new SeiriManager(getApplicationContext());
			// getDate values are zero-padded to four, two and two digits and joined with hyphens
			// into the date_target string that goes to SeiriManager.
			String year = String.format("%04d", getDate(Calendar.YEAR));
			String month = String.format("%02d", getDate(Calendar.MONTH));
			String day = String.format("%02d", getDate(Calendar.DATE));
			String opt_date = year + "-" + month + "-" + day;
			DataCalender cal = new DataCalender();
			cal.date_target = opt_date;
			// cal is filled by getDateOfSeiriData and then passed to checkTemperaturePeriod. Only
			// after both calls is the period list read back from seiriManager.
			seiriManager.getDateOfSeiriData(cal);
			//同じような処理ここにも
			seiriManager.checkTemperaturePeriod(cal);
			//そして取得
			HashMap<String,Integer> tempList = seiriManager.getTemperaturePeriodList();
			// With no entries, all three rows show the not-registered text instead of dates.
			if(tempList.keySet().isEmpty()){
				//空やったら運がないのでデフォルトを表示
	    		T_1view.setText(R.string.com_not_register);
	    		T_2view.setText(R.string.com_not_register);
	    		T_3view.setText(R.string.com_not_register);
			}else{
				Calendar temperatureCalendar = null;
				int highTempDay = 0;
				// Each key is parsed as yyyyMMdd into a start date, and its value becomes the
				// number of days to the high temperature phase. When there are several keys, the
				// last parsed one in HashMap iteration order is used, and that order is
				// unspecified. A key that fails to parse only prints a stack trace and leaves the
				// previous values in place.
				for (String key : tempList.keySet()) {
					SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
					Date date;
					try {
						date = (Date)fmt.parse(key);
						temperatureCalendar = Calendar.getInstance();
						temperatureCalendar.setTime(date);
						highTempDay = tempList.get(key);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				//とりあえず着床予想日の取得
				//まずは高温期
				Calendar hairanCalendar = (Calendar)temperatureCalendar.clone();
				// The reference day is start + highTempDay. For example, with start S and
				// highTempDay 14 it is S+14, so row 1 becomes S+12 to S+16 (reference day ±2).
				hairanCalendar.add(Calendar.DATE,highTempDay);
				Log.d("debug" ,"seiriStart : " + DateFormat.format("yyyy-MM-dd", temperatureCalendar));
				Log.d("debug" ,"getSeiriTermDayInt() : " + seiriManager.getSeiriTermDayInt());
				Log.d("debug" ,"hairan : " + DateFormat.format("yyyy-MM-dd", hairanCalendar));
				Calendar tyakusyouminstart = (Calendar)hairanCalendar.clone();
				Calendar tyakusyouminend = (Calendar)hairanCalendar.clone();
				tyakusyouminstart.add(Calendar.DATE,-2);
				tyakusyouminend.add(Calendar.DATE,2);
	    		// Dates are formatted as M/d and joined with a fullwidth tilde (U+FF5E).
	    		T_1view.setText(DateFormat.format("M/d", tyakusyouminstart) + "\uff5e"  + DateFormat.format("M/d", tyakusyouminend));
				Calendar Lsui_start = (Calendar)tyakusyouminstart.clone();
				Calendar Lsui_end = (Calendar)tyakusyouminstart.clone();
				// The low window is minstart-3 to minstart-1, which is reference-5 to reference-3.
				// With reference S+14 that gives S+9 to S+11.
				Lsui_start.add(Calendar.DATE, -3);
				Lsui_end.add(Calendar.DATE, -1);
				String Lsui_term = DateFormat.format("M/d", Lsui_start) + "\uff5e"  + DateFormat.format("M/d", Lsui_end);
				Calendar tyakusyoumax_start = (Calendar)tyakusyouminend.clone();
				Calendar tyakusyoumax_end =  (Calendar)tyakusyouminend.clone();
				// The high window is minend+1 to minend+4, which is reference+3 to reference+6.
				// With reference S+14 that gives S+17 to S+20. Row 2 shows the low and high
				// windows on two lines.
				tyakusyoumax_start.add(Calendar.DATE, 1);
				tyakusyoumax_end.add(Calendar.DATE, 4);
	    		T_2view.setText(Lsui_term +"\n"+ DateFormat.format("M/d", tyakusyoumax_start) + "\uff5e"  + DateFormat.format("M/d", tyakusyoumax_end));
				Calendar Hsui_start = (Calendar)tyakusyoumax_end.clone();
				Hsui_start.add(Calendar.DATE, 1);
				Calendar Hsui_end = (Calendar)temperatureCalendar.clone();
				// Row 3 runs from reference+7 to start + getSeiriTermDayInt() - 1. With reference
				// S+14 and a 28-day term, that is S+21 to S+27, the day before the next expected
				// start.
				Hsui_end.add(Calendar.DATE, seiriManager.getSeiriTermDayInt() - 1);
				String Hsui_term = DateFormat.format("M/d", Hsui_start) + "\uff5e"  + DateFormat.format("M/d", Hsui_end);
	    		T_3view.setText(Hsui_term);
			}
		}
		// super.onResume runs only after the prediction views are filled.
		super.onResume();
	}

	//ActionBar関係
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		//xmlからメニュー生成
		getMenuInflater().inflate(R.menu.menu_actionbar, menu);
		return true;
	}

	@Override
	protected String getListTitle() {
		return getString(R.string.label_text_latest_taion);
	}

	@Override
	protected String getCallerString() {
		return "taion";
	}

	@Override
	protected ArrayList<DataCalender> getListData() {
		// Only rows with a non-empty str_taion are returned, newest first. The limit "0,7" is
		// SQLite's offset,count form, giving the latest seven entries; listLimit does not feed
		// into the query.
		int listLimit = getResources().getInteger(R.integer.graph_base_list_limit);
		String limit = "0," + Integer.toString(7);
		return mCalenderMng.getList(
				"str_taion<>''",
				"date_target DESC",
				limit,
				getString(R.string.com_tani_taion));
	}

	@Override
	protected String getListValue(DataCalender calender) {
		// The stored string is parsed as a float and printed with two decimals, so "36.5" becomes
		// "36.50". A non-numeric value makes Float.parseFloat throw NumberFormatException.
		return String.format(GRAPH_FAXIS_FORMAT_Y, Float.parseFloat(calender.str_taion));
	}

	@Override
	protected Class<?> getListTapToRegistClass() {
		return TaionEditActivity.class;
	}

	@Override
	protected Class<?> getListMoreClass() {
		return TaionListActivity.class;
	}

	/**
	 * These flags tell the base graph screen to show the period list and to leave out target
	 * weight, target body fat and the latest weight.
	 */
	@Override
	protected boolean isShowSeiriList() {
		return true;
	}

	@Override
	protected boolean isShowTargetWeight() {
		return false;
	}

	@Override
	protected boolean isShowTargetTaishibo() {
		return false;
	}

	@Override
	protected boolean isShowLatestWeight() {
		return false;
	}

	@Override
	protected Class<?> getGraphDetailClass() {
		return TaionGraph2Activity.class;
	}

	// GraphView : 表示
	public final static float GRAPH_DEFAULT_MAX_Y = 43.0f;
	/**
	 * The Y axis defaults to 33.0–43.0, with labels to two decimals and a 0.05 unit. A fixed
	 * reference line is drawn at 36.7.
	 */
	public final static float GRAPH_DEFAULT_MIN_Y = 33.0f;
	public final static String GRAPH_FAXIS_FORMAT_Y = "%.2f";
	public final static float GRAPH_AXIS_UNIT_Y = 0.05f;
	public final static float GRAPH_FIX_LINE_VALUE = 36.7f;

	@Override
	protected GraphView.Adapter getGraphAdapter(Calendar addDate) {
		return getGraphAdapter(this, addDate);
	}

	/**
	 * Being static, this method can build the adapter from any Context, without an instance of
	 * this activity. The adapter reads the str_taion column.
	 */
	public static GraphView.Adapter getGraphAdapter(Context context, Calendar addDate) {
		return new TaionGraphAdapter(context, addDate, "str_taion", GRAPH_FAXIS_FORMAT_Y, GRAPH_AXIS_UNIT_Y);
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.taion_title_kisotaion);
	}

	// GraphBaseAdapter の派生クラス : 水平ラインの指定用
	private static class TaionGraphAdapter extends GraphBaseAdapter {

		/**
		 * This list and mFixLine are created together on first use, so both are null until
		 * getAppendOverlayLines is called.
		 */
		private ArrayList<GraphView.OverlayLine> mAddedOverlayLines;
		private GraphView.OverlayLine mFixLine = null;

		public TaionGraphAdapter(Context context, Calendar addDate, String columnValue,
				String formatY, float intervalAxisY) {
			super(context, addDate, columnValue, formatY, intervalAxisY);
		}

		@Override
		public float getDefaultMaxValueY() {
			return GRAPH_DEFAULT_MAX_Y;
		}

		@Override
		public float getDefaultMinValueY() {
			return GRAPH_DEFAULT_MIN_Y;
		}

		@Override
		public ArrayList<GraphView.OverlayLine> getAppendOverlayLines() {
			// The overlay line is built once, as a horizontal line in graphLineColor at 36.7.
			// Every later call returns the same single-element list.
			if (mFixLine == null) {
				mFixLine = new GraphView.OverlayLine();
				mFixLine.color = mContext.getResources().getColor(R.color.graphLineColor);
				mFixLine.dir = GraphView.Dir.X;
				mAddedOverlayLines = new ArrayList<GraphView.OverlayLine>();
				mAddedOverlayLines.add(mFixLine);
				mFixLine.value = GRAPH_FIX_LINE_VALUE;
			}
			return mAddedOverlayLines;
		}
	}
}
