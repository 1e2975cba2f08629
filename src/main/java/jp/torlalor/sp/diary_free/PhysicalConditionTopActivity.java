/*
 * Hosts a ViewPager of PhysicalConditionFragment pages, one month per page, over PAGE_MAX
 * positions with the starting month at PAGE_CENTER, and holds the target date those pages move.
 * onCreate takes the starting date from a nested intent bundle or from getDateClone, sets its time
 * to midnight, and opens the pager at the centre. Swipes and the previous and next buttons change
 * the page; the page-change listener compares the new position with the start position, calls
 * pagerPrev or pagerNext on the new page's fragment, passes it a copy of _targetDate and asks it
 * to update its title. changeDate here adds to _targetDate in place. onClick sets
 * _selectedTabIndex from the two tab views, which fragments read while redrawing.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.BaseFragment;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

/**
 * 体調記録の親画面となるアクティビティ
 */
public class PhysicalConditionTopActivity extends BaseActivity {

	/**
	 * インテントに紐付ける日付の引数名
	 */
	public static final String EXTRAS_TARGET_DATE = "physical_condition_target_date";

	/**
	 * ViewPager の最大値
	 */
	public static final int PAGE_MAX = 20000;

	/**
	 * ViewPager の基準値
	 */
	public static final int PAGE_CENTER = 10000;

	/**
	 * 表示対象となっている日付
	 */
	protected Calendar _targetDate = null;

	/**
	 * カレンダーを描画する ViewPager
	 */
	protected ViewPager _viewPager;

	/**
	 * 表示対象の年月を表すテキスト
	 */
	protected TextView _viewDateText = null;

	/**
	 * 前の月へスクロールするボタン
	 */
	protected ImageButton _previousMonthButton = null;

	/**
	 * 次の月へスクロールするボタン
	 */
	protected ImageButton _nextMonthButton = null;

	/**
	 * 選択されたタブ
	 * 0:未選択、1:腹、2:生活
	 */
	protected int _selectedTabIndex = 0;
	/**
	 * 腹タブの「ラジオボタン」
	 */
	protected RadioButton _tabBodyRadioButton = null;
	/**
	 * 生活タブの「ラジオボタン」
	 */
	protected RadioButton _tabLifeRadioButton = null;

	/**
	 * ViewPager のスクロール開始位置
	 */
	protected int _scrollStartPosition = PAGE_CENTER;

	/**
	 * ViewPager の変更対象
	 */
	protected int _changeCurrentItem = PAGE_CENTER;

    /**
     * スクロールを制御する為のページ監視リスナー.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        // The argument is the scroll state despite its name; 1 is ViewPager.SCROLL_STATE_DRAGGING.
        @Override
        public void onPageScrollStateChanged(int position) {
            Log.d(TAG, "onPageScrollStateChanged");
            // 無操作状態からドラッグ移動
            if (position == 1) {
                // A drag starts from the page shown; a button tap moves the page without dragging,
                // so onPageSelected keeps the start page up to date as well.
                _scrollStartPosition = _viewPager.getCurrentItem();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Log.d(TAG, "onPageScrolled");
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected");
			// When the pager settles on the page it started from, nothing is shifted or redrawn.
			if(position != _scrollStartPosition){
                BaseFragment fragment = (BaseFragment) ((BasePagerAdapter) _viewPager
                        .getAdapter()).instantiateItem(_viewPager, position);
	            // If the new page's view has not been created yet, the month is not shifted and no
	            // title update happens, but the start position below still moves to the new page.
	            if (fragment.getView() != null) {
					// Direction follows the comparison alone: any lower position means one month
					// back, any higher one means one month forward.
					if(position < _scrollStartPosition){
						fragment.pagerPrev();
					}else{
						fragment.pagerNext();
					}
					Bundle bundle = new Bundle();
					// The fragment gets a copy, so later changeDate calls on _targetDate do not
					// alter its arguments.
					bundle.putSerializable("arg_calendar", (Serializable) _targetDate.clone());
					fragment.setArguments(bundle);
					fragment.updateTitle();
	            }
				_scrollStartPosition = position;
			}
        }
    };

	/**
	 * 本アクティビティを起動するためインテントを作成する
	 * @param context 親コンテキスト
 	 * @return 本画面を起動するためのインテント
	 */
	public static Intent createIntent(final Context context) {
		// No date extra is attached, so onCreate falls back to getDateClone for the starting date.
		Intent intent = new Intent(context, PhysicalConditionTopActivity.class);
		intent.setAction(Intent.ACTION_VIEW);

		return intent;
	}

	/* (非 Javadoc)
	 * @see jp.co.welnolio.rhythm_diary.lib.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		addAddress( getString(R.string.page_PhysicalConditionTopActivity));

		//出産予定日連動メッセージ表示フラグをセット
		MaternityManager.mMaternityEtsuran = false;

		// ボタンを親画面に戻るに設定する
		location = Location.NONE;
		// レイアウトを指定する
		inflateLayoutId = R.layout.physical_condition_top;
		super.onCreate(savedInstanceState);

		// 表示対象となっている年月を表すテキスト
		_viewDateText = (TextView) findViewById(R.id.txt_physical_condition_month);

		//前の月へスクロールするボタン
		_previousMonthButton = (ImageButton) findViewById(R.id.previous_month_button);
		//次の月へスクロールするボタン
		_nextMonthButton = (ImageButton) findViewById(R.id.next_month_button);

		// 前の月ボタンイベント
		_previousMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The animated one-page move triggers onPageSelected, which does the month shift;
				// the button itself changes no date.
				_viewPager.setCurrentItem(_viewPager.getCurrentItem() - 1, true);
			}
		});
		// 次の月ボタンイベント
		_nextMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_viewPager.setCurrentItem(_viewPager.getCurrentItem() + 1, true);
			}
		});

		//「腹」タブ
		_tabBodyRadioButton = (RadioButton) findViewById(R.id.physical_condition_records_body);
		//「生活」タブ
		_tabLifeRadioButton = (RadioButton) findViewById(R.id.physical_condition_records_life);

		// 対象となっている日付の取得
		Bundle extras = getIntent().getExtras();
		// The date is expected as a Bundle under EXTRAS_TARGET_DATE that itself holds the Calendar
		// under the same key.
		if( extras != null && extras.getBundle( EXTRAS_TARGET_DATE) != null) {
			_targetDate = (Calendar) extras.getBundle( EXTRAS_TARGET_DATE).get( EXTRAS_TARGET_DATE);
		}
		// Otherwise the date that the callers send as TARGET_YEAR/MONTH/DAY (today without them), as the pages use.
		if( _targetDate == null) {
			_targetDate = getDateClone();
		}
		// Replaces the date with a copy at 00:00:00.000, leaving the caller's Calendar unchanged.
		_targetDate = _adjustCalendar( _targetDate);

		//カレンダーの描画
        _viewPager = (ViewPager) findViewById(R.id.viewpager_physical_condition);
        _viewPager.setAdapter(new TopPagerAdapter(getSupportFragmentManager()));
        // Placed at the centre before the listener is attached, so this first positioning does not
        // run onPageSelected or shift the month. Position PAGE_CENTER is month offset 0 in
        // getTargetCalendar.
        _viewPager.setCurrentItem(_changeCurrentItem, false);
        _viewPager.setOnPageChangeListener(mPageChangeListener);

		// 指定日付を元にして各テキスト部分を設定する
		_viewDateText.setText( String.format( getString( R.string.com_title_string_month), _targetDate.get( Calendar.YEAR), _targetDate.get( Calendar.MONTH) + 1));

		//ActionBarタイトル設定
		setActionBarTitle( getString( R.string.title_physical_condition), null);
	}

	@Override
	public void onClick(View v) {
		// The fragment is looked up at the pager's current item, the page shown.
		PhysicalConditionFragment fragment = (PhysicalConditionFragment) ((TopPagerAdapter) _viewPager
				.getAdapter()).instantiateItem(_viewPager, _viewPager.getCurrentItem());
		int viewId = v.getId();
		if (viewId == R.id.physical_condition_records_body) {
			// Index 1 shows the body section and 2 the life section. Only the page currently shown
			// is redrawn; other pages keep their row sections until they redraw. Other view ids
			// leave the index unchanged.
			_selectedTabIndex = 1;
			fragment.reDraw();
		} else if (viewId == R.id.physical_condition_records_life) {
			_selectedTabIndex = 2;
			fragment.reDraw();
		}
	}

	/**
	 * 表示対象となっている日付を取得する
	 *
	 * @return
	 */
	public Calendar getTargetDate() {
		// オブジェクトを clone しなければ内部で数値を操作することを阻止できない
		return (Calendar) _targetDate.clone();
	}

	/**
	 * 選択されたタブのインデックス値を取得する
	 * @return 選択されたタブのインデックス値 未選択の場合：「0」、「腹」:「1」、「生活」:「2」
	 */
	public int getSelectedTabIndex() {
		return _selectedTabIndex;
	}

	/**
	 * 描画日付を更新する。この影響により、描画する年月が更新される
	 * @param field 日付タイプを指定
	 * @param count 変更数
	 */
	@Override
	public void changeDate(int field, int count) {
		// Calendar.add rolls over into the neighbouring field, so adding one month to month index
		// 11 gives month index 0 of the next year. The date is changed in place, which is why
		// getTargetDate hands out copies.
		_targetDate.add(field, count);
	}

	/**
	 * time 調整して返す.
	 * @param calendar
	 * @return
	 */
	protected Calendar _adjustCalendar(Calendar calendar) {
		Calendar copy = (Calendar) calendar.clone();
		copy.set(Calendar.HOUR_OF_DAY, 0);
		copy.set(Calendar.MINUTE, 0);
		copy.set(Calendar.SECOND, 0);
		copy.set(Calendar.MILLISECOND, 0);
		return copy;
	}

	/**
	 * ViewPager の PagerAdapter.
	 */
	public class TopPagerAdapter extends BasePagerAdapter {
		/**
		 * コンストラクタ
		 *
		 * @param fm
		 */
		public TopPagerAdapter(FragmentManager fm) {
			// With 20000 positions and the start at 10000, the pager reaches about 10000 months in
			// either direction.
			super(fm, PAGE_MAX);
		}
		@Override
		protected BaseFragment newFragment() {
			return new PhysicalConditionFragment();
		}
		@Override
		protected Calendar getTargetCalendar(int position) {
			// The month offset from the centre goes to newCalendar: position 10003 gives 3, and
			// position 9998 gives -2.
			return newCalendar(Calendar.MONTH, position - PAGE_CENTER);
		}
	}

}
