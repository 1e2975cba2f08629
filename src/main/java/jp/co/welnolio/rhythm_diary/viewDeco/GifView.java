package jp.co.welnolio.rhythm_diary.viewDeco;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * An ImageView that shows an icon, animated when it is a GIF: from a drawable or raw resource id,
 * from a file path relative to the app's files folder (icons bought in the icon store), or from a
 * saved Long id. play() starts the animation, clear() removes the image.
 */
public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the drawable or raw resource resId. */
	public void setGif(int resId) {
		Drawable drawable = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), resId));
			} catch (Exception e) {
				drawable = null;
			}
		}
		if (drawable != null) {
			setImageDrawable(drawable);
		} else {
			setImageResource(resId);
		}
	}

	/** Shows a resource id that was saved as a Long. */
	public void setGif(long resId) {
		setGif((int) resId);
	}

	/** Shows the file at relPath under getFilesDir() (an absolute path is taken as it is). */
	public void setGif(String relPath) {
		File file = new File(relPath);
		if (!file.isAbsolute()) {
			file = new File(getContext().getFilesDir(), relPath);
		}
		Drawable drawable = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(file));
			} catch (Exception e) {
				drawable = null;
			}
		}
		if (drawable == null) {
			drawable = Drawable.createFromPath(file.getAbsolutePath());
		}
		setImageDrawable(drawable);
	}

	/** Starts the animation of an animated image. */
	public void play() {
		Drawable drawable = getDrawable();
		if (drawable instanceof Animatable) {
			((Animatable) drawable).start();
		}
	}

	/** Stops any animation and removes the image. */
	public void clear() {
		Drawable drawable = getDrawable();
		if (drawable instanceof Animatable) {
			((Animatable) drawable).stop();
		}
		setImageDrawable(null);
	}
}
