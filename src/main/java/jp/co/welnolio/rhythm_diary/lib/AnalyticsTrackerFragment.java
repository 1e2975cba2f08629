/*
 * Base fragment that forwards start and destroy to its own AnalyticsTrackerManager, passing the
 * host activity.
 */
package jp.co.welnolio.rhythm_diary.lib;

import androidx.fragment.app.Fragment;

public abstract class AnalyticsTrackerFragment extends Fragment {

    private AnalyticsTrackerManager mTrackerMng = new AnalyticsTrackerManager();

    @Override
    public void onStart() {
        super.onStart();
        // No class-name default here; the address holds only what subclasses add.
        mTrackerMng.onStart(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTrackerMng.onDestroy(getActivity());
    }

    protected void addAddress(String address) {
        mTrackerMng.addAddress(address);
    }

}
