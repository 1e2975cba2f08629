/*
 * Lists weight records month by month in a ViewPager of TaijyuListFragment pages. The pager has
 * 20000 pages and opens on the last one, page 19999. getTargetCalendar passes position minus 19999
 * to newCalendar as a month offset, so page 19999 gets offset 0 and page 19998 gets -1. A page
 * change listener tells the selected fragment whether the user moved back or forward and refreshes
 * its title. Back navigation opens the graph screen that matches the caller extra or maternity
 * mode before finishing.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.BaseFragment;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.TaijyuAdapter;

public class TaijyuListActivity extends BaseActivity {
    private static final int PAGE_MAX = 20000;
    private static final int PAGE_DEFAULT = 19999;
    // 戻り先画面指示
    public static final String EXTRA_TAISHIBO = "show_caller";
    // リスト
    private ArrayList<DataCalender> list_data;
    private TaijyuAdapter adapter;
    private LinearLayout weightList;
    private DbCalenderManager calenderM;

    private ViewPager mPager;

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Only a drag records the start position, so a selection made without a drag is compared
        // with the last recorded one, which begins at 0.
        private int mScrollStartPosition;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                mScrollStartPosition = mPager.getCurrentItem();
            }
        }

        @Override
        public void onPageSelected(int newPosition) {
            // Nothing happens when the fragment has no view yet; otherwise a lower page number
            // calls pagerPrev and a higher one calls pagerNext, followed by a title refresh.
            if (newPosition != mScrollStartPosition) {
                BasePagerAdapter adapter = (BasePagerAdapter) mPager.getAdapter();
                BaseFragment fragment = (BaseFragment) adapter.instantiateItem(mPager, newPosition);
                View fragmentRootView = fragment.getView();
                if (fragmentRootView != null) {
                    if (newPosition < mScrollStartPosition) {
                        fragment.pagerPrev();
                    } else {
                        fragment.pagerNext();
                    }
                    fragment.updateTitle();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        addAddress(getString(R.string.page_TaijyuListActivity));
        setClickableSelected(true);
        location = Location.TAIJYU;

        inflateLayoutId = R.layout.seiri_list_base;
        super.onCreate(savedInstanceState);

        mPager = (ViewPager) findViewById(R.id.viewpager_main);
        FragmentManager fm = getSupportFragmentManager();
        mPager.setAdapter(new TaijyuListPagerAdapter(fm));
        mPager.setOnPageChangeListener(mPageChangeListener);
        // Page 19999 is the last of the 20000 positions, so the user can only page back from the
        // month at offset 0.
        mPager.setCurrentItem(PAGE_DEFAULT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BasePagerAdapter adapter = (BasePagerAdapter) mPager.getAdapter();
        // On each focus change the fragment of the current page refreshes its title, provided its
        // view exists.
        BaseFragment fragment = (BaseFragment) adapter.instantiateItem(mPager, mPager.getCurrentItem());
        View fragmentRootView = fragment.getView();
        if (fragmentRootView != null) {
            fragment.updateTitle();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // A positive show_caller extra returns to TaishiboGraphActivity; otherwise maternity mode
        // chooses between the maternity weight graph and the normal one. super.onBackPressed then
        // finishes this screen.
        if (intent.getIntExtra(EXTRA_TAISHIBO, 0) > 0) {
            startActivity(new Intent(this, TaishiboGraphActivity.class));
        } else {
            MaternityManager matMng = new MaternityManager(this);
            boolean isMaternity = matMng.isMaternityMode();

            if(isMaternity){
                // 妊娠時
                startActivity(new Intent(this, MaternityTaijyuGraphActivity.class));
            } else {
            	// 通常時
                startActivity(new Intent(this, TaijyuGraphActivity.class));
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 画面遷移の挙動を変えます。
        Intent intent = getIntent();
        // Stores the shown date on this activity's own intent, so a later getIntent here sees the
        // last shown date.
        intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
        intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
        intent.putExtra("TARGET_DAY", getDate(Calendar.DAY_OF_MONTH));
        setIntent(intent);
    }

    public class TaijyuListPagerAdapter extends BasePagerAdapter {
        public TaijyuListPagerAdapter(FragmentManager fm) {
            super(fm, PAGE_MAX);
        }

        @Override
        protected BaseFragment newFragment() {
            return new TaijyuListFragment();
        }

        @Override
        protected Calendar getTargetCalendar(int position) {
            // Maps a page to its month offset from the activity's date; for example, page 19997
            // gives -2.
            return newCalendar(Calendar.MONTH, position - PAGE_DEFAULT);
        }
    }
}
