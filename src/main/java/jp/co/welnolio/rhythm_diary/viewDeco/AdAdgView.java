/*
 * Hosts an ADG ad view centred in a FrameLayout and starts loading on the first layout pass. The
 * location id comes from the locationId XML attribute or setLocationId; on each measure the view
 * applies the frame size adFrameSize returns. The listener reloads after most load failures and
 * hands native parts responses to the two setting hooks, which subclasses fill in to lay out ADG
 * or Facebook Audience Network ads.
 */
package jp.co.welnolio.rhythm_diary.viewDeco;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import jp.torlalor.sp.diary_free.R;

public class AdAdgView extends FrameLayout {
	/**locationId */
	private String mLocationId;
	/** ADG */
	protected ADG mAdg;
	/** 広告開始済みか否か */
	private boolean mIsStarted = false;
	/** ListenerのInstance */
	private ADGListener mAdgListener = new ADGListener() {
		@Override
		public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorcode) {
			// 例外を除き，再読み込みを実施する
			switch (errorcode) {
			case EXCEED_LIMIT: // 失敗: 超過
			case NEED_CONNECTION: // 失敗: ネットワークに接続されていない
			case NO_AD: // 失敗: 広告なし
				break;
			default:
				if (mAdg != null) {
					mAdg.start();
				}
				break;
			}
		}
		@Override
		public void onClickAd() {
		}
		@Override
		public void onReceiveAd() {
		}
		@Override
		public void onReceiveAd(Object mediationNativeAd) {
			// A native (parts) response is laid out by the subclass
			if (mediationNativeAd instanceof ADGNativeAd) {
				// Responses of any other type are ignored.
				settingADGNativeAd((ADGNativeAd) mediationNativeAd);
			} else if (mediationNativeAd instanceof NativeAd) {
				settingFANNativeAd((NativeAd) mediationNativeAd);
			}
		}
	};

	public AdAdgView(Context context) {
		super(context);
		init(null);
	}

	public AdAdgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public AdAdgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * Called from every constructor; the code-only constructor passes null attrs, so the location
	 * id must then come from setLocationId before the first layout.
	 */
	protected void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AdAdgView);
			mLocationId = a.getString(R.styleable.AdAdgView_locationId);
			a.recycle();
		}
		mAdg = new ADG(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		addView(mAdg, params);
		// Parts response makes ADG deliver native objects to onReceiveAd(Object) rather than
		// rendering a finished ad.
		mAdg.setUsePartsResponse(true);
	}

	public void setLocationId(String locationId) {
		mLocationId = locationId;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Re-applied after each measure so a subclass's adFrameSize override takes effect.
		mAdg.setAdFrameSize(adFrameSize());
	}

	@Override
	protected void onLayout(boolean changedView, int l, int t, int r, int b) {
		super.onLayout(changedView, l, t, r, b);
		// Location id and listener are re-set on every layout pass, but start runs only once,
		// guarded by mIsStarted.
		mAdg.setLocationId(mLocationId);
		mAdg.setAdListener(mAdgListener);
		if (!mIsStarted) {
			mAdg.start();
			mIsStarted = true;
		}
	}

	/**
	 * 広告のサイズを返す。
	 *
	 * @return 広告サイズフレーム
	 */
	protected ADG.AdFrameSize adFrameSize() {
		// Default is the rectangle frame; subclasses override for other sizes.
		return ADG.AdFrameSize.RECT;
	}

	/** Lays out a Facebook Audience Network native ad. */
	protected void settingFANNativeAd(NativeAd nativeAd) {
	}

	/** Lays out an AdGeneration native ad. */
	protected void settingADGNativeAd(ADGNativeAd nativeAd) {
	}
}
