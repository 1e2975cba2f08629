package jp.co.welnolio.rhythm_diary.viewDeco;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the ad holder views. Every constructor calls init(attrs); a subclass adds its ad view
 * there and then calls super.init.
 */
public abstract class AdBaseView extends FrameLayout {

	public AdBaseView(Context context) {
		super(context);
		init(null);
	}

	public AdBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public AdBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	protected void init(AttributeSet attrs) {
	}
}

/* EOF */
