/*
 * Shows full-screen graphs month by month in a ViewPager of 200 pages, where the last page is the
 * current month, and lets the user save the shown graph as an image or register a chosen period
 * for network printing. Each page's GraphView gets its adapter from the subclass through
 * getGraphAdapter, using that page's calendar. Turning a page moves the shared date and the title.
 * reDraw rebuilds the adapters of the live pages and can jump to the month of the current date.
 * Printing runs as a chain of screens: the term screen, then the start-date screen, which can loop
 * through a date picker, then uploadPrint; the term, start date and agreement it gathers survive
 * recreation through the saved state.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.CaptureManager;
import jp.co.welnolio.rhythm_diary.lib.DatePickerDialog;
import jp.co.welnolio.rhythm_diary.lib.GraphView;
import jp.co.welnolio.rhythm_diary.lib.PrintGraphUploadTask;

/**
 * 全画面グラフ(月ごと)のベース<br>
 * ViewPager の1ページが1か月分のグラフ。最後のページ(199)が今月。<br>
 * キャプチャボタンで表示中のグラフを画像に保存し、印刷ボタンで指定期間のグラフをネットワークプリントに登録する。
 */
public abstract class BaseGraph2Activity extends BaseActivity {

	/** ページ数(最後のページが今月) */
	private static final int PAGE_COUNT = 200;

	/**
	 * Request codes that tell onActivityResult which screen has returned, so the three must stay
	 * distinct.
	 */
	private static final int REQUEST_CAPTURE_SAVE = 1;
	private static final int REQUEST_PRINT_TERM = 2;
	private static final int REQUEST_PRINT_START_DATE = 3;

	/**
	 * Not assigned in this class; newPagerAdapter only builds one. reDraw does nothing with the
	 * pages while this is null.
	 */
	protected GraphPagerAdapter mPagerAdapter;
	/**
	 * Only read by reDraw: while false, reDraw redraws the live pages but leaves the pager on its
	 * current page.
	 */
	protected boolean isOnLoad = false;
	protected Button btn_modoru;
	protected ImageView captureButton;
	/** 表示中のページのカレンダー */
	protected Calendar mCurrentMonth;
	/** 表示中のグラフ名(計測用) */
	protected String mGraphName;

	/** 印刷する期間(日) */
	private int mPrintTerm;
	/** 印刷の開始日 */
	private Calendar mPrintStartDate;
	/** 印刷の規約に同意したか */
	private boolean mPrintAgreement = false;

	/**
	 * On a page turn, the page's month becomes the date, keeping the current isSelectedDate()
	 * flag, and the title follows it.
	 */
	protected ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setInitialDate(mPagerAdapter.getCalendar(position), isSelectedDate());
			updateTitle(position);
		}
	};

	/** 指定日を終点とするグラフのアダプタ */
	protected abstract GraphView.Adapter getGraphAdapter(Calendar cal);

	/** 画面タイトル */
	protected abstract String getDispTitle();

	/** キャプチャの種別(CaptureManager.TYPE_*) */
	protected abstract int getCaptureManagerType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the print chain's state, so recreation between the term, start-date and upload
		// steps keeps the chosen term, start date and agreement.
		if (savedInstanceState != null) {
			mPrintTerm = savedInstanceState.getInt("printTerm");
			mPrintStartDate = (Calendar) savedInstanceState.getSerializable("printStartDate");
			mPrintAgreement = savedInstanceState.getBoolean("printAgreement", false);
		}

		btn_modoru = (Button) findViewById(R.id.btn_modoru);
		captureButton = (ImageView) findViewById(R.id.btn_capture);

		// A view missing from a subclass layout is skipped. Clicks on the views that exist go to
		// onClick, which handles capture and print itself and passes back, previous and next to
		// the base.
		int[] ids = { R.id.btn_modoru, R.id.btn_prev, R.id.btn_next, R.id.btn_capture, R.id.capture_text, R.id.print_text };
		for (int id : ids) {
			View v = findViewById(id);
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys that onCreate reads back.
		outState.putInt("printTerm", mPrintTerm);
		outState.putSerializable("printStartDate", mPrintStartDate);
		outState.putBoolean("printAgreement", mPrintAgreement);
	}

	/**
	 * Subclasses can override this to supply their own adapter type.
	 */
	protected GraphPagerAdapter newPagerAdapter() {
		return new GraphPagerAdapter();
	}

	/**
	 * タイトルを表示中のページの期間(30日前からの月)にする
	 */
	protected void updateTitle(int position) {
		// The page's calendar carries today's day of the month, moved by the page's month offset.
		mCurrentMonth = mPagerAdapter.getCalendar(position);
		Calendar startCal = (Calendar) mCurrentMonth.clone();
		startCal.add(Calendar.DATE, -30);
		// Counts how many months back the 30-day window starts. Mid-March (MONTH 2) to
		// mid-February (MONTH 1) gives -((2+1-1+11)%12) = -1. March 31 back to March 1 gives 0.
		// January back to December gives -((0+1-11+11)%12) = -1.
		int distanceMonth = -((mCurrentMonth.get(Calendar.MONTH) + 1 - startCal.get(Calendar.MONTH) + 11) % 12);
		String subTitle = getDateTitleString(this, mCurrentMonth, Calendar.MONTH, distanceMonth);
		setActionBarTitle(getDispTitle(), subTitle);
		// Builds the name from the same title and subtitle shown in the action bar.
		mGraphName = getDispTitle() + "(" + subTitle + ")";
	}

	/** 作成済みのページのグラフを描き直す(前後ボタンで日付を変えた時はその月のページにする) */
	@Override
	public void reDraw() {
		super.reDraw();
		if (mPagerAdapter != null) {
			// Gives every live page a fresh adapter, so changed data shows without recreating the
			// pages.
			mPagerAdapter.redrawPages();
			ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
			if (isOnLoad && pager != null) {
				// Moves to the page for the month of the current date; a month outside the 200
				// pages lands on the last page.
				pager.setCurrentItem(mPagerAdapter.getPosition(getDateClone()), false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both the capture icon and its label open the save screen, passing the graph type. The
		// capture itself happens only once that screen returns RESULT_OK.
		if (id == R.id.btn_capture || id == R.id.capture_text) {
			Intent intent = new Intent(this, GraphCaptureSaveActivity.class);
			intent.putExtra(GraphCaptureSaveActivity.EXTRA_GRAPH, getCaptureManagerType());
			startActivityForResult(intent, REQUEST_CAPTURE_SAVE);
		} else if (id == R.id.print_text) {
			Intent intent = new Intent(this, GraphTermActivity.class);
			intent.putExtra(GraphTermActivity.EXTRA_IS_PRINT, true);
			startActivityForResult(intent, REQUEST_PRINT_TERM);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAPTURE_SAVE:
			if (resultCode == RESULT_OK) {
				saveCapture();
			}
			break;
		case REQUEST_PRINT_TERM:
			if (resultCode == RESULT_OK && data != null) {
				// The term in days, 60 when the extra is absent. For a term of 60, the start date
				// is set to 60 days before now.
				mPrintTerm = data.getIntExtra(GraphTermActivity.EXTRA_PRINT_TERM, 60);
				// 既定は今日で終わる期間
				mPrintStartDate = Calendar.getInstance();
				mPrintStartDate.add(Calendar.DATE, -mPrintTerm);
				startPrintStartDate();
			}
			break;
		case REQUEST_PRINT_START_DATE:
			// DATE_SELECT means the user asked to pick the date. The agreement flag they set is
			// kept, and the picker reopens the start-date screen once it is picked or cancelled.
			// The chain loops this way until RESULT_OK starts the upload; any other result ends
			// it.
			if (resultCode == GraphStartDateActivity.DATE_SELECT) {
				if (data != null) {
					mPrintAgreement = data.getBooleanExtra(GraphStartDateActivity.EXTRA_PRINT_AGREEMENT, false);
				}
				showPrintStartDatePicker();
			} else if (resultCode == RESULT_OK) {
				uploadPrint();
			}
			break;
		}
	}

	private void startPrintStartDate() {
		Intent intent = new Intent(this, GraphStartDateActivity.class);
		intent.putExtra(GraphStartDateActivity.EXTRA_IS_PRINT, true);
		// Passes the current start date and agreement, so the screen shows what was chosen before.
		intent.putExtra(GraphStartDateActivity.EXTRA_PRINT_START_DATE, mPrintStartDate);
		intent.putExtra(GraphStartDateActivity.EXTRA_PRINT_AGREEMENT, mPrintAgreement);
		startActivityForResult(intent, REQUEST_PRINT_START_DATE);
	}

	private void showPrintStartDatePicker() {
		// Requires mPrintStartDate to be non-null; it is set on the term result or restored from
		// the saved state.
		DatePickerDialog dialog = DatePickerDialog.newInstance(new com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog d, int year, int month, int day) {
				mPrintStartDate = DatePickerDialog.getCalendar(year, month, day);
				startPrintStartDate();
			}
		}, mPrintStartDate.get(Calendar.YEAR), mPrintStartDate.get(Calendar.MONTH), mPrintStartDate.get(Calendar.DAY_OF_MONTH), false);
		// Narrows the picker's year range to no wider than 1970–2100.
		dialog.setYearRange(Math.max(1970, dialog.getMinYear()), Math.min(2100, dialog.getMaxYear()));
		// A cancel returns to the start-date screen with the date unchanged.
		dialog.setOnCancelListener(new DatePickerDialog.OnCancelListener() {
			@Override
			public void onCancel(DatePickerDialog d) {
				startPrintStartDate();
			}
		});
		dialog.show(getSupportFragmentManager(), "datePickerDialog");
	}

	/** 表示中のグラフと凡例を画像にする */
	private Bitmap captureCurrentGraph() {
		// Null when the pager is missing or the current page has not been instantiated.
		View page = mPagerAdapter.getCurrentView();
		if (page == null) {
			return null;
		}
		CaptureManager cm = new CaptureManager(getCaptureManagerType(), this);
		// The image combines the page with the estimation view.
		return cm.getCaptureData(page, findViewById(R.id.estimation));
	}

	/** 表示中のグラフを画像で保存して、保存完了画面を出す */
	private void saveCapture() {
		View page = mPagerAdapter.getCurrentView();
		CaptureManager cm = new CaptureManager(getCaptureManagerType(), this);
		Bitmap bitmap = page != null ? cm.getCaptureData(page, findViewById(R.id.estimation)) : null;
		// A missing page, a failed capture and a failed save all end in the same toast.
		if (bitmap == null || !cm.saveBitmap(bitmap)) {
			Toast.makeText(this, R.string.failed_save_capture, Toast.LENGTH_LONG).show();
			return;
		}
		// The sIsMonthlyAmount flag from the base class chooses which completion screen opens.
		Class<?> fix = sIsMonthlyAmount ? GraphCaptureFixMonthlyAmountActivity.class : GraphCaptureFixActivity.class;
		Intent intent = new Intent(this, fix);
		intent.putExtra(GraphCaptureFixActivity.EXTRA_FILEPATH, cm.filePath);
		String dir = new File(cm.filePath).getParent();
		// The directory is the parent of the saved file, or "rhythmnote/" plus the manager's dir
		// when the path has no parent.
		intent.putExtra(GraphCaptureFixActivity.EXTRA_DIR, dir != null ? dir : "rhythmnote/" + cm.dir);
		startActivity(intent);
	}

	/** 指定期間のグラフを画像にしてネットワークプリントに登録する */
	private void uploadPrint() {
		View page = mPagerAdapter.getCurrentView();
		if (page == null) {
			return;
		}
		GraphView graphView = (GraphView) page.findViewById(R.id.graph_view);
		GraphView.Adapter adapter = graphView.getAdapter();
		GraphBaseActivity.GraphBaseAdapter termAdapter = null;
		// Only a GraphBaseAdapter can take a print term; any other adapter is captured over its
		// own month.
		if (adapter instanceof GraphBaseActivity.GraphBaseAdapter) {
			termAdapter = (GraphBaseActivity.GraphBaseAdapter) adapter;
			// The adapter gets a clone, so it never holds the field's own Calendar. The term is
			// applied before the capture and reset right after it.
			termAdapter.setCalenderTerm((Calendar) mPrintStartDate.clone(), mPrintTerm);
			graphView.invalidate();
		}
		Bitmap bitmap = captureCurrentGraph();
		if (termAdapter != null) {
			// Puts the on-screen page back to its own month whether or not the capture succeeded.
			termAdapter.resetCalenderTerm();
			graphView.invalidate();
		}
		if (bitmap == null) {
			Toast.makeText(this, R.string.failed_save_capture, Toast.LENGTH_LONG).show();
			return;
		}

		final PrintGraphUploadTask task = new PrintGraphUploadTask(this);
		// The name is the start date as yyyyMMdd, an underscore and the term, so a 60-day term
		// gives a name ending in "_60".
		String fileName = DateFormat.format("yyyyMMdd", mPrintStartDate) + "_" + mPrintTerm;
		Toast.makeText(this, R.string.com_communication, Toast.LENGTH_SHORT).show();
		// On completion, the print screen opens with the user code and limit date from the task.
		// Failure shows the server's message, while timeout and error show the generic
		// communication error.
		task.uploadGraphPrint(fileName, bitmap, new PrintGraphUploadTask.PrintGraphListener() {
			@Override
			public void printGraphCompletion() {
				Intent intent = new Intent(BaseGraph2Activity.this, GraphPrintFixActivity.class);
				intent.putExtra(GraphPrintFixActivity.EXTRA_PRINT_ID, task.getUserCode());
				intent.putExtra(GraphPrintFixActivity.EXTRA_PRINT_LIMIT, task.getLimitDate());
				intent.putExtra(GraphPrintFixActivity.EXTRA_PRINT_CAPTURE_TYPE, getCaptureManagerType());
				startActivity(intent);
			}

			@Override
			public void printGraphFailure(String message) {
				showPrintError(message);
			}

			@Override
			public void printGraphTimeout() {
				showPrintError(getString(R.string.com_communication_error));
			}

			@Override
			public void printGraphError() {
				showPrintError(getString(R.string.com_communication_error));
			}
		});
	}

	private void showPrintError(String message) {
		// A result that arrives while the screen is finishing shows no dialog.
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.com_ok, null).show();
	}

	/**
	 * 月ごとのグラフのページ
	 */
	public class GraphPagerAdapter extends PagerAdapter {
		/**
		 * Holds the views of the pages the ViewPager currently keeps, by position. It is filled in
		 * instantiateItem and emptied in destroyItem, so getCurrentView and redrawPages see only
		 * live pages.
		 */
		private final Map<Integer, View> mViews = new HashMap<Integer, View>();

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		/** ページのカレンダー(最後のページが今日、1ページ前ごとに1か月前) */
		public Calendar getCalendar(int position) {
			// Position 199 gives now, 198 gives one month earlier, and 0 gives 199 months earlier.
			// Calendar.add clamps the day, so March 31 minus one month becomes the last day of
			// February.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, position - (PAGE_COUNT - 1));
			return cal;
		}

		/** 指定日の月のページ(無ければ最後のページ) */
		public int getPosition(Calendar date) {
			// Searches from the newest page; a month in the future or more than 199 months back
			// falls through to the last page.
			for (int position = getCount() - 1; position >= 0; position--) {
				Calendar cal = getCalendar(position);
				if (cal.get(Calendar.YEAR) == date.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == date.get(Calendar.MONTH)) {
					return position;
				}
			}
			return getCount() - 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching; the view is added to the container explicitly and then
			// returned as the page's key object.
			View v = LayoutInflater.from(BaseGraph2Activity.this).inflate(R.layout.com_graph, container, false);
			GraphView graphView = (GraphView) v.findViewById(R.id.graph_view);
			// Each page's graph ends on that page's calendar.
			graphView.setAdapter(getGraphAdapter(getCalendar(position)));
			container.addView(v);
			mViews.put(position, v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			mViews.remove(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object returned by instantiateItem is the page view itself.
			return view == object;
		}

		/** 表示中のページ */
		public View getCurrentView() {
			ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
			// Null when the pager is missing or its current page is not in mViews.
			return pager != null ? mViews.get(pager.getCurrentItem()) : null;
		}

		/**
		 * Only pages still in mViews are rebuilt; other pages get fresh adapters when they are
		 * instantiated again.
		 */
		void redrawPages() {
			for (Map.Entry<Integer, View> entry : mViews.entrySet()) {
				GraphView graphView = (GraphView) entry.getValue().findViewById(R.id.graph_view);
				graphView.setAdapter(getGraphAdapter(getCalendar(entry.getKey())));
				graphView.invalidate();
			}
		}
	}
}
