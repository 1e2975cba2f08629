/*
 * Weight graph summary screen, built on GraphBaseActivity and fed through overrides: the graph
 * adapter, the latest weight list query, and the classes opened for editing, for the full list and
 * for the monthly detail graph. TaijyuGraphAdapter reads the str_taijyu column with a default Y
 * range of 20 to 200, and adds an overlay line at the target weight preference when one is stored.
 * onCreate also loads two advertisement pages into optional WebViews. A shared WebViewClient hides
 * whichever of those views reported a load error.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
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

public class TaijyuGraphActivity extends GraphBaseActivity {
    public static class TaijyuGraphAdapter extends GraphBaseAdapter {
        // 目標体重を表す線
        private GraphView.OverlayLine mTargetTaijyuLine = null;
        /**
         * The overlay line is created once and reused, while the list holding it is replaced on
         * every getAppendOverlayLines call.
         */
        private ArrayList<GraphView.OverlayLine> mAddedOverlayLines;

        public TaijyuGraphAdapter(Context context, Calendar calendar) {
            super(context, calendar, "str_taijyu", GRAPH_FAXIS_FORMAT_Y, GRAPH_AXIS_UNIT_Y);
        }

        @Override
        public float getDefaultMinValueY() {
            return GRAPH_DEFAULT_MIN_Y;
        }

        @Override
        public float getDefaultMaxValueY() {
            return GRAPH_DEFAULT_MAX_Y;
        }

        @Override
        public ArrayList<GraphView.OverlayLine> getAppendOverlayLines() {
            // Each call builds a fresh list; the line object itself is made once, and only its
            // value is refreshed afterwards.
            mAddedOverlayLines = new ArrayList<GraphView.OverlayLine>();
            if (mTargetTaijyuLine == null) {
                mTargetTaijyuLine = new GraphView.OverlayLine();
                mTargetTaijyuLine.color = mContext.getResources().getColor(R.color.graph_target_weight_color);
                mTargetTaijyuLine.dir = GraphView.Dir.X;
            }

            // OVERLAY_VALUE_NOT_SET (-100) is the default when no target_weight is stored, so the
            // returned list holds the line only when a target exists. For example, a stored 55.0
            // yields one line at 55.0, and no stored value yields an empty list.
            float targetTaijyu = PreferenceManager.getDefaultSharedPreferences(mContext).getFloat("target_weight", OVERLAY_VALUE_NOT_SET);
            if (targetTaijyu != OVERLAY_VALUE_NOT_SET) {
                mAddedOverlayLines.add(mTargetTaijyuLine);
            } else {
                mAddedOverlayLines.remove(mTargetTaijyuLine);
            }

            mTargetTaijyuLine.value = targetTaijyu;
            return mAddedOverlayLines;
        }
    }

    // 初期のグラフの体重の下限・上限ライン
    public static final float GRAPH_DEFAULT_MIN_Y = 20f;
    public static final float GRAPH_DEFAULT_MAX_Y = 200f;
    /**
     * 0.5 is passed to the base adapter together with the one-decimal label format.
     */
    public static final float GRAPH_AXIS_UNIT_Y = 1.0f / 2f;
    public static final String GRAPH_FAXIS_FORMAT_Y = "%.1f";
    // 目標体重を表すラインを表示しないための設定
    private static final float OVERLAY_VALUE_NOT_SET = -100.0f;
    private WebView mWebViewTop;
    private WebView mWebView;
    /**
     * One client serves both ad views. An error sets that view's flag, and the view is hidden when
     * its page finishes. A flag is never cleared, so a view that failed once is hidden at every
     * later page finish.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        private boolean mIsFailureTop = false;
        private boolean mIsFailure = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The boolean from processUrl becomes the WebView's decision, and returning true keeps
            // the WebView from loading the URL itself.
            return processUrl(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if ((view == mWebViewTop) && mIsFailureTop) {
                mWebViewTop.setVisibility(View.GONE);
            }
            if ((view == mWebView) && mIsFailure) {
                mWebView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (view == mWebViewTop) {
                mIsFailureTop = true;
            }
            if (view == mWebView) {
                mIsFailure = true;
            }
        }
    };

    public static Intent createIntent(Context context){
        Intent intent = new Intent(context, TaijyuGraphActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps a layout id already chosen before this call and otherwise defaults to
        // taijyu_graph; it must be set before super.onCreate.
        if (inflateLayoutId == null) inflateLayoutId = R.layout.taijyu_graph;

        mTapToRegistCount = 1;
        addAddress(getString(R.string.page_TaijyuGraphActivity));
        location = Location.TAIJYU;
        super.onCreate(savedInstanceState);

        mWebViewTop = (WebView) findViewById(R.id.ad_webview_top);
        // Each ad view is optional in the layout. When present, JavaScript is enabled and its page
        // is loaded from a path under the base URL.
        if (mWebViewTop != null) {
            WebSettings settings = mWebViewTop.getSettings();
            settings.setJavaScriptEnabled(true);
            mWebViewTop.setWebChromeClient(new WebChromeClient());
            mWebViewTop.setWebViewClient(mWebViewClient);
            loadAdWebView(mWebViewTop, BaseActivity.getBaseUrl() + "advertisement/taijyu3/_/");
        }

        mWebView = (WebView) findViewById(R.id.ad_webview);
        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.setWebViewClient(mWebViewClient);
            loadAdWebView(mWebView, BaseActivity.getBaseUrl() + "advertisement/taijyu2/_/");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_actionbar, menu);
        return true;
    }

    @Override
    protected String getListTitle() {
        return getString(R.string.label_text_latest_taijyu);
    }

    @Override
    protected ArrayList<DataCalender> getListData() {
        // 履歴として表示する件数を最新から指定件数に設定
        String limit = "0," + Integer.toString(getResources().getInteger(R.integer.graph_base_list_limit));
        String columns = "str_taijyu" + "<>''";
        return mCalenderMng.getList(columns, "date_target" + " DESC", limit, getString(R.string.com_tani_taijyu));
    }

    @Override
    protected String getListValue(DataCalender item) {
        return item.str_taijyu;
    }

    @Override
    protected Class<?> getListTapToRegistClass() {
        return TaijyuEditActivity.class;
    }

    @Override
    protected Class<?> getListMoreClass() {
        return TaijyuListActivity.class;
    }

    @Override
    protected Class<?> getGraphDetailClass() {
        return TaijyuGraph2Activity.class;
    }

    @Override
    protected GraphView.Adapter getGraphAdapter(Calendar target) {
        return getGraphAdapter(this, target);
    }

    /**
     * Static, so TaijyuGraph2Activity builds the same adapter; every call returns a new adapter.
     */
    public static GraphView.Adapter getGraphAdapter(Context context, Calendar date) {
        TaijyuGraphAdapter graphAdapter = new TaijyuGraphAdapter(context, date);
        return graphAdapter;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.taijyu_title_taijyu);
    }

    /**
     * Of these base screen sections, only the target weight is switched on for the weight graph.
     */
    @Override
    protected boolean isShowTargetTaishibo() {
        return false;
    }

    @Override
    protected boolean isShowTargetWeight() {
        return true;
    }

    @Override
    protected boolean isShowSeiriList() {
        return false;
    }

    @Override
    protected boolean isShowLatestWeight() {
        return false;
    }
}
