/*
 * Presents the body fat graph screen by filling in the hooks of GraphBaseActivity: the layout,
 * list query, titles, target activities and graph adapter. onCreate loads two ad WebViews with
 * JavaScript enabled, and their shared client hides a view when its page finishes after a load
 * error. The static getGraphAdapter is also used by the enlarged graph screen, and its adapter
 * draws a target body fat line from the "target_bodyfat" preference when one is saved.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.GraphView;

/**
 * 体脂肪グラフ画面クラスです 
 */
public class TaishiboGraphActivity extends GraphBaseActivity {

	/** FAXISのフォーマットY */
	public static final String GRAPH_FAXIS_FORMAT_Y = "%.1f";
	/** 固定ラインの値 */
	public final static float GRAPH_FIX_LINE_VALUE = 36.7f;
	/** グラフのY軸単位 */
	public static final float GRAPH_AXIS_UNIT_Y = 0.1f;
	/** グラフのY軸、デフォルトの最大値 */
	public static final float GRAPH_DEFAULT_MAX_Y = 56.0f;
	/** グラフのY軸、デフォルトの最小値 */
	public static final float GRAPH_DEFAULT_MIN_Y = 0.0f;
	/** グラフのY軸、デフォルトの中央値 */
	public static final float GRAPH_DEFAULT_CENTER_Y = ( GRAPH_DEFAULT_MIN_Y + GRAPH_DEFAULT_MAX_Y ) / 2f;
	/** オーバーレイラインが設定されていない場合の値 */
	private static final float OVERLAY_VALUE_NOT_SET = -100f;
	/** 横画面時のタップ登録回数 */
	private static final int TAP_TO_REGIST_HORIZONTAL_COUNT_LAND = 3;

	/**
	 * Both ad views are told apart in mWebViewClient by identity, as one client instance serves
	 * both.
	 */
	private WebView mWebView;
	private WebView mWebViewTop;

	public static Intent createIntent( Context context ) {

		Intent intent = new Intent( context, TaishiboGraphActivity.class );
		intent.setAction(Intent.ACTION_VIEW);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// These fields are set before super.onCreate so they are in place when the base onCreate
		// runs.
		inflateLayoutId = R.layout.taishibo_graph;
		mTapToRegistCount = 1;

		addAddress(getString(R.string.page_TaionGraphActivity));

		location = Location.TAISHIBO;
		super.onCreate(savedInstanceState);

		mWebViewTop = (WebView)findViewById( R.id.ad_webview_top );
		// Each ad view gets JavaScript, a plain WebChromeClient and the shared mWebViewClient
		// before its URL is loaded, so load errors reach the failure flags.
		WebSettings webSettings = mWebViewTop.getSettings();
		webSettings.setJavaScriptEnabled( true );

		mWebViewTop.setWebChromeClient(new WebChromeClient());
		mWebViewTop.setWebViewClient(mWebViewClient);

		// The top view loads the taishibo3 ad path and the lower view the taishibo2 path, both
		// under getBaseUrl().
		loadAdWebView( mWebViewTop, BaseActivity.getBaseUrl() + "advertisement/taishibo3/_/" );

		mWebView = (WebView)findViewById( R.id.ad_webview );
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled( true );

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(mWebViewClient);

		loadAdWebView( mWebView, BaseActivity.getBaseUrl() + "advertisement/taishibo2/_/" );
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The base menu is set up first and menu_actionbar is added to the same menu; returning
		// true lets it show.
		super.onCreateOptionsMenu(menu);

		MenuInflater mi = getMenuInflater();
		mi.inflate( R.menu.menu_actionbar, menu);

		return true;
	}

	/**
	 * 体脂肪グラフ用のWebViewClientです。
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {

		// One failure flag per ad view, set in onReceivedError and never cleared, so a view that
		// failed once is hidden again at every later page finish.
		private boolean mIsFailureTop = false;
		private boolean mIsFailure = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {

			// Link loads go to processUrl; a true result keeps the WebView from loading the URL
			// itself.
			return processUrl( webview, url );
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished( view, url );

			// A view is hidden only at onPageFinished and only if its own flag was set; loads
			// without errors leave visibility as it is.
			if( view == mWebViewTop ){

				if( mIsFailureTop ){

					mWebViewTop.setVisibility( View.GONE );
				}
			}

			if( view == mWebView ){

				if( mIsFailure ){

					mWebView.setVisibility( View.GONE );
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			if( view == mWebViewTop ){

				mIsFailureTop = true;
			}

			if( view == mWebView ){

				mIsFailure = true;
			}
		}
	};

	@Override
	protected String getListTitle() {

		return getString(R.string.label_text_latest_taishibo);
	}

	@Override
	protected String getCallerString() {

		return "taishibo";
	}

	@Override
	protected ArrayList<DataCalender> getListData() {

		// Fetches rows that have a str_taishibo value, newest date first; with
		// graph_base_list_limit at 10 the limit string is "0,10".
		int loadCount = getResources().getInteger(R.integer.graph_base_list_limit);
		String limit = "0," + Integer.toString(loadCount);
		return mCalenderMng.getList("str_taishibo<>''", "date_target DESC", limit, getString(R.string.com_tani_taishibo));
	}

	@Override
	protected String getListValue(DataCalender mData) {

		return mData.str_taishibo;
	}

	@Override
	protected Class<?> getListTapToRegistClass() {

		return TaishiboEditActivity.class;
	}

	@Override
	protected Class<?> getListMoreClass() {

		return TaishiboListActivity.class;
	}

	@Override
	protected Class<?> getGraphDetailClass() {

		return TaishiboGraph2Activity.class;
	}

	@Override
	protected GraphView.Adapter getGraphAdapter(Calendar calToday) {

		return getGraphAdapter( this, calToday );
	}

	@Override
	protected String getActionBarTitle() {

		return getString(R.string.label_text_taishibo);
	}

	/**
	 * 体脂肪グラフのアダプタを生成します。
	 * @param context	コンテキスト
	 * @param calToday	対象日
	 * @return 体脂肪グラフのアダプタ
	 */
	public static GraphView.Adapter getGraphAdapter( Context context, Calendar calToday ){

		// Plots the str_taishibo column with "%.1f" Y labels and a 0.1 axis unit, one decimal as body fat is entered.
		return new TaishiboGraphAdapter(context, calToday, "str_taishibo", GRAPH_FAXIS_FORMAT_Y, GRAPH_AXIS_UNIT_Y);
	}

	@Override
	protected boolean isShowLatestWeight() {		
		// The shared list area shows the latest value and the body fat target, but not the weight
		// target or the period list.
		return true;
	} 

	@Override
	protected boolean isShowTargetWeight() {		
		return false;
	} 

	@Override
	protected boolean isShowTargetTaishibo() {		
		return true;
	} 

	@Override
	protected boolean isShowSeiriList() {
		return false;
	} 

	/** 
	 * 体脂肪グラフアダプタ
	 */
	private static class TaishiboGraphAdapter extends GraphBaseAdapter {

		/** 目標体脂肪のオーバーレイライン */
		private GraphView.OverlayLine mTargetTaishiboLine = null;
		/** 追加されたオーバーレイ群 */
		private ArrayList<GraphView.OverlayLine> mAddedOverlayLines;

		/**
		 * コンストラクタです。
		 */
		public TaishiboGraphAdapter(Context context, Calendar initCal, String row, String format_y, float unitAxisY) {
			 super(context, initCal, row, format_y, unitAxisY );
		}

		@Override
		public ArrayList<GraphView.OverlayLine> getAppendOverlayLines() {

			// A new list is built on every call while the line object is created once and reused,
			// so its color and X direction are set only the first time.
			mAddedOverlayLines = new ArrayList<GraphView.OverlayLine>();

			// 目標体脂肪
			if ( mTargetTaishiboLine==null ){
				mTargetTaishiboLine = new GraphView.OverlayLine();
				mTargetTaishiboLine.color = mContext.getResources().getColor( R.color.graph_target_weight_color );
				mTargetTaishiboLine.dir = GraphView.Dir.X;
			}
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			// A missing "target_bodyfat" reads as the -100 sentinel and the line is then left out
			// of the list; a saved 25.0 gives a one-line list with the line at 25.0.
			float targetTaishibo = sp.getFloat( "target_bodyfat", OVERLAY_VALUE_NOT_SET );
			if ( targetTaishibo==OVERLAY_VALUE_NOT_SET ){
				mAddedOverlayLines.remove( mTargetTaishiboLine );
			} else {
				mAddedOverlayLines.add( mTargetTaishiboLine );
			}
			mTargetTaishiboLine.value = targetTaishibo;				

			return mAddedOverlayLines;
		}
		
		@Override
		public float getDefaultMaxValueY() {
			// The default Y range is 0 to 56, whose midpoint GRAPH_DEFAULT_CENTER_Y is 28.
			return GRAPH_DEFAULT_MAX_Y;
		}

		@Override
		public float getDefaultMinValueY() {
			return GRAPH_DEFAULT_MIN_Y;
		}
		
	};

}
