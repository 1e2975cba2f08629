/*
 * Builds a tracker address in a StringBuffer that callers append to, overwrite, or fill only when
 * empty.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;

public class AnalyticsTrackerManager {

    private StringBuffer mTrackerAddress = new StringBuffer();

    public void onStart(Activity activity) {
    }

    public void resetAddress(String template, Activity activity) {
        // A new buffer discards earlier parts before the template and onStart.
        mTrackerAddress = new StringBuffer();
        mTrackerAddress.append(template);
        onStart(activity);
    }

    public void addAddress(String template) {
        mTrackerAddress.append(template);
    }

    public void nullOverride(String template) {
        // Fills only an empty buffer, so existing addresses are never overwritten.
        if(mTrackerAddress.length() == 0) {
            addAddress(template);
        }
    }

    public void onDestroy(Activity activity) {
    }


}
