package jp.torlalor.sp.diary_free;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.GraphView;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

/**
 * 妊娠時の全画面体重グラフ
 *
 */
public class MaternityTaijyuGraph2Activity extends TaijyuGraph2Activity {

	/**
	 * Created in MaternityGraphPagerAdapter's constructor, and findViewPagerFirstPosition uses it.
	 * The adapter must exist before that method runs.
	 */
	private MaternityManager mMaternityMng = null;

	@Override
	protected GraphView.Adapter getGraphAdapter(Calendar date) {
		return MaternityTaijyuGraphActivity.getGraphAdapter(MaternityTaijyuGraph2Activity.this, date);
	}

	@Override
	protected void updateTitle(int position) {
		super.reDraw();

		// The title is based on the following page's start date, the end of this page's 28 days.
		mCurrentMonth = mPagerAdapter.getCalendar(position + 1);
		Calendar monthEnd = (Calendar)mCurrentMonth.clone();
		monthEnd.add(Calendar.DAY_OF_MONTH, -28);
		// This is the month difference between that date and this page's start, 28 days earlier.
		// Adding 11 after the +1 keeps the result non-negative across a year boundary. For example,
		// Jan 15 back to Dec 18 gives (0+1-11+11)%12 = 1, and Mar 29 back to Mar 1 gives 0.
		int subMonth = (mCurrentMonth.get(Calendar.MONTH) + 1 - monthEnd.get(Calendar.MONTH) + 11) % 12;
		String dateText = BaseActivity.getDateTitleString(this, mCurrentMonth, Calendar.MONTH, -subMonth);
		setActionBarTitle(getDispTitle(), dateText);
		mGraphName = getDispTitle() + "(" + dateText +")";
	}

	@Override
	protected int findViewPagerFirstPosition(Calendar calStart) {
		 Calendar maternityCal = mMaternityMng.getMaternityStandardDate();
		 int position = 0;
		 // This steps through the same 10 pages of 28 days as the adapter. If no page date matches
		 // calStart, it returns 10.
		 for (int i=0; i < 10; i++) {
			if (calStart.get(Calendar.YEAR) == maternityCal.get(Calendar.YEAR) &&
				calStart.get(Calendar.MONTH) == maternityCal.get(Calendar.MONTH) &&
				calStart.get(Calendar.DAY_OF_MONTH) == maternityCal.get(Calendar.DAY_OF_MONTH)) {
				break;
			}
			maternityCal.add(Calendar.DAY_OF_MONTH, 28);
			position++;
		}
		return position;
	}

	@Override
	protected String getDispTitle() {
		return getString(R.string.maternity_taijyu_graph_tab_ninshin);
	}

	@Override
	protected GraphPagerAdapter newPagerAdapter() {
		return new MaternityGraphPagerAdapter();
	}

	private class MaternityGraphPagerAdapter extends GraphPagerAdapter {
		private Calendar mCalStart;

		public MaternityGraphPagerAdapter() {
			if (mMaternityMng == null) { mMaternityMng = new MaternityManager(MaternityTaijyuGraph2Activity.this); }
			mCalStart = mMaternityMng.getMaternityStandardDate();
		}

		/**
		 * Viewの数を返す
		 *
		 */
		@Override
		public int getCount() {
			return 10;
		}

		/**
		 * Viewのカレンダー取得
		 *
		 */
		@Override
		public Calendar getCalendar(int position) {
			Calendar cal = (Calendar)mCalStart.clone();
			// Page n starts n*28 days after the standard date. For example, page 3 starts 84 days
			// later.
			cal.add(Calendar.DAY_OF_MONTH, position * 28);
			return cal;
		}
	}
}
