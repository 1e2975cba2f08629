/*
 * Wraps a caller's PagerAdapter in an inner adapter that reports a fixed 100000 pages, so the
 * pager can be swiped either way for a very long time. The pager starts at raw position 50000.
 * getRealPosition folds any raw position back into the caller's range before a position reaches
 * the caller's adapter or page-change listener. The caller's listener gets nothing until
 * setAdapter runs, because that is where the pager installs its own listener, which forwards to
 * the stored one. Data changes in the caller's adapter reach the pager through a registered
 * observer.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopViewPager extends ViewPager {
	private PagerAdapter mAdapterParent = null;
	private OnPageChangeListener mPageChangeListenerParent = null;

	/**
	 * True while the pager settles after a fling or a programmatic scroll. setNextItem and
	 * setPrevItem read it to ignore steps until the scroll goes idle.
	 */
	private boolean mScroll = false;

	/**
	 * This raw position maps to real page 0. It is half of mMaxPos, which leaves about 50000 pages
	 * of travel each way.
	 */
	private static final int mCenterPos = 50000;// 中間位置
	private static final int mMaxPos = 100000;// 最大数

	private LoopPagerAdapter mAdapter = new LoopPagerAdapter();
	/**
	 * The pager observes the wrapper, not the caller's adapter, so a change in the caller's
	 * adapter has to be relayed through the wrapper to refresh the pager.
	 */
	private final DataSetObserver mParentObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mAdapter.notifyPager();
		}
	};
	private OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			if (mPageChangeListenerParent != null) {
				mPageChangeListenerParent.onPageScrollStateChanged(state);
			}
			// Dragging leaves the flag as it is, so a drag that follows a settle still blocks
			// steps until the pager reaches idle.
			switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					mScroll = false;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					mScroll = true;
					break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mPageChangeListenerParent != null) {
				mPageChangeListenerParent.onPageScrolled(getRealPosition(position), positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (mPageChangeListenerParent != null) {
				int count = 0;
				if (mAdapterParent != null) {
					count = mAdapterParent.getCount();
				}
				// With no pages there is no real position to report, so the selection is not
				// forwarded.
				if (count > 0) {
					mPageChangeListenerParent.onPageSelected(getRealPosition(position));
				}
			}
		}
	};

	public LoopViewPager(Context context) {
		super(context);
		init();
	}

	public LoopViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
	}

	/**
	 * Steps one raw position forward. After folding, that is the next real page, and it wraps from
	 * the last page back to 0.
	 */
	public void setNextItem(boolean smooth)
	{
		if (!mScroll) {
			super.setCurrentItem(super.getCurrentItem() + 1, smooth);
		}
	}

	public void setPrevItem(boolean smooth)
	{
		if (!mScroll) {
			super.setCurrentItem(super.getCurrentItem() - 1, smooth);
		}
	}

	/**
	 * Reports the real page, not the raw position. Code that needs the raw position must call
	 * super, as setNextItem does.
	 */
	@Override
	public int getCurrentItem()
	{
		return getRealPosition(super.getCurrentItem());
	}

	/**
	 * Takes a real page index and offsets it from the centre: item 2 goes to raw 50002. The
	 * two-argument setCurrentItem is not overridden and still takes raw positions.
	 */
	@Override
	public void setCurrentItem(int item)
	{
		super.setCurrentItem(mCenterPos + item);
	}

	@Override
	public void setAdapter(PagerAdapter adapter)
	{
		if (mAdapterParent != null) {
			mAdapterParent.unregisterDataSetObserver(mParentObserver);
		}
		mAdapterParent = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mParentObserver);
		}
		// The pager only ever holds the wrapper, and the wrapper delegates to mAdapterParent.
		super.setAdapter((adapter != null) ? mAdapter : null);
		super.setOnPageChangeListener(mPageChangeListener);
		// Uses the unoverridden two-argument form with a raw position, so the pager restarts at
		// real page 0 without animation.
		setCurrentItem(mCenterPos, false);
	}

	/**
	 * Only stores the listener. Events arrive through mPageChangeListener once setAdapter has
	 * installed it.
	 */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener)
	{
		mPageChangeListenerParent = listener;
	}

	/**
	 * Example with 3 pages: raw 50004 gives 4 % 3 = 1. Raw 49998 gives -2 % 3 = -2, and the
	 * negative remainder is shifted to 3 - 2 = 1. Returns 0 when there is no adapter or it is
	 * empty.
	 */
	private int getRealPosition(int position)
	{
		int mod = position - mCenterPos;
		int size = 0;
		if (mAdapterParent != null) {
			size = mAdapterParent.getCount();
		}
		if (size <= 0) {
			return 0;
		}
		mod = mod % size;
		return (mod >= 0) ? mod : size + mod;
	}

	private class LoopPagerAdapter extends PagerAdapter
	{
		@Override
		public void startUpdate(ViewGroup container)
		{
			mAdapterParent.startUpdate(container);
		}

		@Override
		public int getCount()
		{
			return mMaxPos;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The ViewGroup forms route to the View forms below, so position folding happens in
			// one place.
			return instantiateItem((View) container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			destroyItem((View) container, position, object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			mAdapterParent.setPrimaryItem(container, getRealPosition(position), object);
		}

		@Override
		public void finishUpdate(ViewGroup container)
		{
			mAdapterParent.finishUpdate(container);
		}

		@Override
		@Deprecated
		public void startUpdate(View container)
		{
			mAdapterParent.startUpdate(container);
		}

		@Override
		@Deprecated
		public Object instantiateItem(View container, int position)
		{
			return mAdapterParent.instantiateItem((ViewGroup) container, getRealPosition(position));
		}

		@Override
		@Deprecated
		public void destroyItem(View container, int position, Object object)
		{
			mAdapterParent.destroyItem((ViewGroup) container, getRealPosition(position), object);
		}

		@Override
		@Deprecated
		public void setPrimaryItem(View container, int position, Object object)
		{
			mAdapterParent.setPrimaryItem(container, getRealPosition(position), object);
		}

		@Override
		@Deprecated
		public void finishUpdate(View container)
		{
			mAdapterParent.finishUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return mAdapterParent.isViewFromObject(view, object);
		}

		@Override
		public Parcelable saveState()
		{
			return mAdapterParent.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
			mAdapterParent.restoreState(state, loader);
		}

		@Override
		public int getItemPosition(Object object)
		{
			return mAdapterParent.getItemPosition(object);
		}

		/**
		 * Forwards to the caller's adapter. Its change then comes back through mParentObserver to
		 * notifyPager.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			mAdapterParent.notifyDataSetChanged();
		}

		/**
		 * Calls PagerAdapter's own notification, which updates the wrapper's observers, the pager
		 * among them.
		 */
		private void notifyPager()
		{
			super.notifyDataSetChanged();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return mAdapterParent.getPageTitle(getRealPosition(position));
		}
	}
}
