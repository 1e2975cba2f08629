/*
 * Base AppCompat activity that forwards start and destroy to its own AnalyticsTrackerManager and
 * defaults the tracker address to the activity's class name.
 */
package jp.co.welnolio.rhythm_diary.lib;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AnalyticsTrackerActionBarActivity extends AppCompatActivity {

    private AnalyticsTrackerManager mTrackerMng = new AnalyticsTrackerManager();

    @Override
    protected void onStart() {
        super.onStart();

        String TempActName = getComponentName().getShortClassName();
        // A short name like ".MainActivity" loses its first character, giving "MainActivity".
        String ActName = TempActName.substring(1, TempActName.length());
        // Runs before manager onStart; only fills an empty address, so subclass addresses win and
        // restarts don't append again.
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

    protected void resetAddress(String address) {
        mTrackerMng.resetAddress(address, this);
    }

}
