/*
 * Hosts the period list. Each time the activity resumes, it puts a fresh SeiriListFragment into
 * the list area and hands it the current date. The "caller" extra read at creation is used to
 * return on Back, and it is passed on to any intent built through setCaller.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;

public class SeiriListActivity extends BaseActivity {

    private String caller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        addAddress(getString(R.string.page_SeiriListActivity));

        setClickableSelected(true);
        location = Location.SEIRI;
        inflateLayoutId = R.layout.seiri_list_all_base;

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            caller = extras.getString("caller");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("arg_calendar", getDateClone());
        SeiriListFragment fragment = new SeiriListFragment();
        fragment.setArguments(bundle);
        // Using replace rather than add means repeated resumes keep a single fragment in
        // seiri_list_area.
        ft.replace(R.id.seiri_list_area, fragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // With no caller the method does nothing, so Back is ignored; with a caller, that screen
        // is started and this one finished.
        if (caller != null)
        {
            startActivity(getCaller(caller));
            finish();
        }

    }

    protected void onPause() {
        super.onPause();
        Intent in = getIntent();
        // The date being shown is written back into the intent, so later reads of getIntent in
        // this activity see the date last displayed.
        in.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
        in.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
        in.putExtra("TARGET_DAY", getDate(Calendar.DATE));
        setIntent(in);
    }

    public Intent setCaller(Intent intent) {
        intent.putExtra("caller", caller);
        return super.setCaller(intent);
    }



}
