/*
 * Builds the ad frame and native ad views for its AdAdgView base: the frame is sized to the
 * parent's width, and the native_ad_pr_with_column layout is filled from either a com.facebook.ads
 * NativeAd or an ADGNativeAd. Both fill paths inflate the same layout into a new LinearLayout,
 * limit the title to two lines ending in "...", register views for interaction, and hand the outer
 * view to mAdg.
 */
package jp.co.welnolio.rhythm_diary.viewDeco;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import jp.co.welnolio.rhythm_diary.lib.DownloadImageTask;
import jp.torlalor.sp.diary_free.R;

public class AdPrWithColumnView extends AdAdgView {
	

	public AdPrWithColumnView(Context context) {
        super(context);
    }

    public AdPrWithColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPrWithColumnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    @Override
    protected ADG.AdFrameSize adFrameSize(){
    	ADG.AdFrameSize adSize = null;
        
        // サイズを親ViewのWidthに設定
        View parent = (View)this.getParent();

        if(parent != null) {
            float density = this.getContext().getResources().getDisplayMetrics().density;
            // Pixels are divided by the screen density to get dp: a 1080 px parent at density 3.0
            // gives a width of 360, so the frame is 360 by 60.
            int width = (int) (parent.getWidth() / density);
            adSize = ADG.AdFrameSize.FREE.setSize(width, 60);
            
        } else {
            Log.d("debug", "parent is null");
            // Without a parent the width falls back to -1, with the same height of 60.
            adSize = ADG.AdFrameSize.FREE.setSize(-1, 60);
        }
        
        return adSize;
    }

    
	@Override
	protected void settingFANNativeAd(NativeAd nativeAd) {
		// The context is cast to Activity to get its inflater, so this view must be created with
		// an Activity context.
		LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		LinearLayout outerView = new LinearLayout(getContext());

		// インフレートするレイアウトに指定のレイアウトを指定
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.native_ad_pr_with_column , outerView);

		ImageView adCoverView = (ImageView) layout.findViewById(R.id.native_ad_cover_image);
		final TextView titleView = (TextView) layout.findViewById(R.id.native_title);
		RelativeLayout adChoiceContainer = (RelativeLayout) layout.findViewById(R.id.native_ad_choice_container);
		String title = nativeAd.getAdTitle();
		titleView.setText(title);
		ViewTreeObserver viewTreeObserver = titleView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Before the first layout pass the TextView has no line metrics, so the check
				// waits for a later pass.
				if (titleView.getLayout() == null) {
					return;
				}
				// The listener stays registered while the title runs past two lines, since each
				// trim causes another layout; it removes itself only once the text fits.
				if (titleView.getLineCount() > 2) {
					// 2行を超える場合は2行目の末尾を省略する
					int lineEndIndex = titleView.getLayout().getLineEnd(1);
					// getLineEnd(1) is the index just past line two, so if it is 40, characters 0
					// to 36 are kept and "..." is appended, giving 40 again; with 3 or fewer
					// characters nothing is cut.
					if (lineEndIndex > 3) {
						String text = titleView.getText().subSequence(0, lineEndIndex - 3) + "...";
						titleView.setText(text);
					}
				} else {
					titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		// ビューに広告をセット
		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
		// The library's static helper fetches the cover image and sets it into the ImageView.
		NativeAd.downloadAndDisplayImage(adCoverImage,adCoverView);

		// AdChoicesの追加処理
		AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
		adChoiceContainer.addView(adChoicesView);

		// インフレートしたレイアウトをnativeAdに追加
		nativeAd.registerViewForInteraction(layout.findViewById(R.id.native_ad_container));
		// 広告をレイアウトに追加
		mAdg.addMediationNativeAdView(outerView);
	}

	@Override
	protected void settingADGNativeAd(ADGNativeAd nativeAd) {
		LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		LinearLayout outerView = new LinearLayout(getContext());

		// インフレートするレイアウトに指定のレイアウトを指定
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.native_ad_pr_with_column , outerView);

		// ビューに広告をセット
		ImageView adCoverImage = (ImageView) layout.findViewById(R.id.native_ad_cover_image);
		final TextView adTitle = (TextView) layout.findViewById(R.id.native_title);
		// Image and title are checked for null separately in this path, and a missing part leaves
		// its view as inflated.
		if (nativeAd.getMainImage() != null && nativeAd.getMainImage().getUrl() != null) {
			String url = nativeAd.getMainImage().getUrl();
			new DownloadImageTask(adCoverImage).execute(url);
		}
		if (nativeAd.getTitle() != null && nativeAd.getTitle().getText() != null) {
			String title = nativeAd.getTitle().getText();
			adTitle.setText(title);
			ViewTreeObserver viewTreeObserver = adTitle.getViewTreeObserver();
			// Same two-line trimming as in settingFANNativeAd.
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (adTitle.getLayout() == null) {
						return;
					}
					if (adTitle.getLineCount() > 2) {
						// 2行を超える場合は2行目の末尾を省略する
						int lineEndIndex = adTitle.getLayout().getLineEnd(1);
						if (lineEndIndex > 3) {
							String text = adTitle.getText().subSequence(0, lineEndIndex - 3) + "...";
							adTitle.setText(text);
						}
					} else {
						adTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}

		// インフレートした広告をnativeAdに登録
		mAdg.delegateViewManagement(layout, nativeAd);
		// 広告をレイアウトに追加
		mAdg.addMediationNativeAdView(outerView);
	}
}


/* EOF */
