/*
 * Base plain activity that forwards start and destroy to its own AnalyticsTrackerManager,
 * defaulting the tracker address to the class name. It also offers a null-tolerant background
 * setter.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class AnalyticsTrackerActivity extends Activity {

    private AnalyticsTrackerManager mTrackerMng = new AnalyticsTrackerManager();

    @Override
    protected void onStart() {
        super.onStart();

        String TempActName = getComponentName().getShortClassName();
        // A short name like ".MainActivity" becomes "MainActivity".
        String ActName = TempActName.substring(1, TempActName.length());

        // Only fills an empty address, so anything added earlier, e.g. in onCreate, is kept, and
        // repeated starts don't append twice.
        mTrackerMng.nullOverride(ActName);
        mTrackerMng.onStart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTrackerMng.onDestroy(this);
    }

    protected void addAddress(String address) {
        mTrackerMng.addAddress(address);
    }

    protected void setBackgroundDrawable(View view, Drawable background) {
        // A null view or drawable makes this a no-op.
        if (view == null || background == null) {
            return;
        }
        setBackground(view, background);
    }

    private void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

}
