package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.welnolio.rhythm_diary.lib.DataMemo;
import jp.co.welnolio.rhythm_diary.lib.DbMemoManager;

import static jp.torlalor.sp.diary_free.CalendarScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: add a memo with an icon, see it on the day and in the memo list, open, edit and delete it; an empty memo is refused. */
@RunWith(RobolectricTestRunner.class)
public class MemoTest {

    @Before
    public void setUp() {
        normalMode();
    }

    private static ArrayList<DataMemo> memosOn(Calendar day) {
        return new DbMemoManager(RuntimeEnvironment.getApplication()).get(day, Calendar.DATE);
    }

    /** The editor page on top, the one she sees. */
    private static View topPage(MemoEditActivity edit) {
        idle();
        List<Fragment> pages = edit.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1).getView();
    }

    @Test
    public void addSeeOpenEditDelete() {
        DiaryBaseActivity calendar = calendar(1, 2024, 5, 14);
        Calendar day = calendar.getDateClone();

        // the day's "tap to add" memo row opens the editor
        LinearLayout memos = calendar.findViewById(R.id.list_memo);
        memos.getChildAt(memos.getChildCount() - 1).performClick();
        ActivityController<MemoEditActivity> editing = Robolectric.buildActivity(MemoEditActivity.class,
                started(calendar, MemoEditActivity.class)).setup();
        MemoEditActivity edit = editing.get();

        // an empty memo without an icon is refused
        edit.findViewById(R.id.btn_memo_save).performClick();
        assertNotNull(latestDialog());
        assertTrue(memosOn(day).isEmpty());

        // an icon picked, kept while she looks at another app, then taken off stays off when she turns the phone
        edit.findViewById(R.id.btn_icon).performClick();
        pickFirstIcon();
        editing.pause().stop().restart().start().resume();
        edit.findViewById(R.id.btn_release).performClick();
        edit = editing.recreate().get();
        idle();
        assertEquals(View.INVISIBLE, topPage(edit).findViewById(R.id.img_select_icon).getVisibility());

        // text and an icon from the picker
        ((EditText) edit.findViewById(R.id.str_memo)).setText("Dentist at 3");
        edit.findViewById(R.id.btn_icon).performClick();
        pickFirstIcon();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img_select_icon).getVisibility());
        edit.findViewById(R.id.btn_memo_save).performClick();
        assertTrue(edit.isFinishing());
        ArrayList<DataMemo> saved = memosOn(day);
        assertEquals(1, saved.size());
        assertEquals("Dentist at 3", saved.get(0).getMessage());
        assertNotNull(saved.get(0).getIconResId());

        // on the day and in the memo list of the date
        calendar = calendar(1, 2024, 5, 14);
        assertTrue(rowTexts(calendar.findViewById(R.id.list_memo)).contains("Dentist at 3"));
        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), MemoListActivity.class);
        listIntent.putExtra("TARGET_YEAR", 2024).putExtra("TARGET_MONTH", 5).putExtra("TARGET_DAY", 14);
        MemoListActivity list = start(MemoListActivity.class, listIntent);
        LinearLayout rows = list.findViewById(R.id.view_main);
        assertEquals("Dentist at 3", ((TextView) rows.getChildAt(0).findViewById(R.id.str_message)).getText().toString());

        // open it from the day
        memos = calendar.findViewById(R.id.list_memo);
        memos.getChildAt(0).performClick();
        MemoViewActivity view = start(MemoViewActivity.class, started(calendar, MemoViewActivity.class));
        assertEquals("Dentist at 3", ((TextView) view.findViewById(R.id.str_memo)).getText().toString());

        // edit: the menu's first item opens the editor on the memo
        view.findViewById(R.id.taparea).performClick();
        AlertDialog menu = (AlertDialog) latestDialog();
        shadowOf(menu).clickOnItem(0);
        editing = Robolectric.buildActivity(MemoEditActivity.class, started(view, MemoEditActivity.class)).setup();
        edit = editing.get();
        EditText text = edit.findViewById(R.id.str_memo);
        assertEquals("Dentist at 3", text.getText().toString());
        text.setText("Dentist at 4");
        // the icon taken off, she looks at another app and comes back to the page as she left it
        edit.findViewById(R.id.btn_release).performClick();
        editing.pause().stop().restart().start().resume();
        topPage(edit).findViewById(R.id.btn_memo_save).performClick();
        assertEquals("Dentist at 4", memosOn(day).get(0).getMessage());
        assertNull(memosOn(day).get(0).getIconResId());

        // delete: the menu's second item
        view.findViewById(R.id.taparea).performClick();
        shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
        assertTrue(memosOn(day).isEmpty());
        assertTrue(view.isFinishing());
    }

    /** The icons of the icon picker's page that shows (the pager's child at its scroll position). */
    private static List<Object> shownIcons() {
        View root = latestDialog().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        ViewGroup pager = root.findViewById(R.id.icon_viewpager);
        List<Object> icons = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                collectTags(pager.getChildAt(i), icons);
            }
        }
        return icons;
    }

    private static void collectTags(View view, List<Object> tags) {
        if (view.getTag() != null) {
            tags.add(view.getTag());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTags(((ViewGroup) view).getChildAt(i), tags);
            }
        }
    }

    @Test
    public void theFirstPickedIconIsOnTheHistoryPage() {
        DiaryBaseActivity calendar = calendar(1, 2024, 5, 14);
        LinearLayout memos = calendar.findViewById(R.id.list_memo);
        memos.getChildAt(memos.getChildCount() - 1).performClick();
        MemoEditActivity edit = start(MemoEditActivity.class, started(calendar, MemoEditActivity.class));
        edit.findViewById(R.id.btn_icon).performClick();
        pickFirstIcon();
        ((EditText) edit.findViewById(R.id.str_memo)).setText("Picnic");
        edit.findViewById(R.id.btn_memo_save).performClick();
        int picked = memosOn(calendar.getDateClone()).get(0).getIconResId().intValue();

        // the picker opens on her history, which holds the icon she picked
        calendar = calendar(1, 2024, 5, 15);
        memos = calendar.findViewById(R.id.list_memo);
        memos.getChildAt(memos.getChildCount() - 1).performClick();
        edit = start(MemoEditActivity.class, started(calendar, MemoEditActivity.class));
        edit.findViewById(R.id.btn_icon).performClick();
        assertEquals(Collections.singletonList((Object) picked), shownIcons());
    }
}
