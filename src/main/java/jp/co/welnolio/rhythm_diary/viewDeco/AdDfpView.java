/*
 * Wraps a PublisherAdView from the Google Mobile Ads library, centres it horizontally, and loads
 * it once both an ad unit id and an ad size are known. The inner view is built from the layout
 * attributes when they name both settings; otherwise it starts empty so that setAdSetting can fill
 * them in code. Loading happens in onLayout at most once per instance, because the built request
 * is kept and its presence blocks later loads.
 */
package jp.co.welnolio.rhythm_diary.viewDeco;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdDfpView extends AdBaseView {

	/** 広告本体 */
    protected PublisherAdView mPubAdView;
	/** 広告リクエスト */
	private PublisherAdRequest mAdRequest;
	
	public AdDfpView(Context context) {
		super(context);
	}
	
	public AdDfpView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public AdDfpView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

    @Override
    protected void init(AttributeSet attrs) {
    	// The attribute-based constructor is used only when both adUnitId and adSize are present,
    	// so a single one of them in XML is not passed on.
    	if (isSetAdSetting(attrs)) {
    		mPubAdView = new PublisherAdView(getContext(), attrs);
    	} else {
    		mPubAdView = new PublisherAdView(getContext());
    	}

    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
    			FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    	params.gravity = Gravity.CENTER_HORIZONTAL;
		addView(mPubAdView, params);
		
    	super.init(attrs);
    }
    
    
    private boolean isSetAdSetting(AttributeSet attrs) {
    	boolean isSetAdSettings = false;
    	
    	if (attrs != null) {
    		TypedArray array = getResources().obtainAttributes(attrs,
    				R.styleable.AdsAttrs);

    		String adUnitId = array.getString(R.styleable.AdsAttrs_adUnitId);
    		String adSize   = array.getString(R.styleable.AdsAttrs_adSize);
    		// Both strings are read before recycle, since the TypedArray must not be used after it
    		// is recycled.
    		array.recycle();
    		
    		// 広告のUnitID、サイズが設定されていればtrue、それ以外false
    		if (adUnitId != null && adSize != null) {
    			isSetAdSettings = true;
    		}
    	}
    	
    	return isSetAdSettings;
    }
    
	/**
	 * Settings given after the ad has loaded trigger no new load, because mAdRequest is already
	 * non-null by then.
	 */
	public void setAdSetting(String adUnitId, AdSize adSize) {
		mPubAdView.setAdUnitId(adUnitId);
		mPubAdView.setAdSizes(adSize);
	}
	
	

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// 広告読み込み
		if (mAdRequest == null && isReadyLoadAd()) {
			mAdRequest = new PublisherAdRequest.Builder().build();
			mPubAdView.loadAd(mAdRequest);
		}
	}

	
	private boolean isReadyLoadAd() {
		return (mPubAdView.getAdUnitId() != null && mPubAdView.getAdSize() != null);
	}
}

/* EOF */
