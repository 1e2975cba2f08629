/*
 * Hosts the checkup-schedule edit screen: it sets the base edit layout and title, hides the ad
 * banner and redraws, then adds a MaternityKenshinYoteiEditFragment to the edit container, passing
 * it getDateClone() under arg_calendar.
 */
package jp.torlalor.sp.diary_free;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;

public class MaternityKenshinYoteiEditActivity extends BaseActivity{
    /**
     * Called when the activity is first created.
     */

    @Override
    public void  onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the fragment container used below is part of the layout.
        inflateLayoutId = R.layout.com_base_edit;

        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.kenshin_yotei), null);

        setGoneAdBanner();

        reDraw();

        Bundle args = new Bundle();
        // 自分の日時をセット
        args.putSerializable("arg_calendar", getDateClone());

        // 追加するフラグメントの作成
        Fragment fragment = new MaternityKenshinYoteiEditFragment();
        fragment.setArguments(args);

        // フラグメントの追加
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A new fragment is added on every onCreate call.
        ft.add(R.id.com_base_edit_fragment, fragment);
        ft.commit();
    }

}
