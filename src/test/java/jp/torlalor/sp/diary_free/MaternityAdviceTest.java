/*
 * Registers a pregnancy of a given day count before each test, opens the top or advice screen with
 * Robolectric, and checks that the advice shown equals a raw resource read whole by raw. Tab
 * clicks choose the mother, baby or life text, and the arrows step the pregnant month shown in the
 * navigation label. In every assertion here, the raw file's number is the month minus one: month 3
 * pairs with _2, month 1 with _0 and month 10 with _9. Because the expected texts come from the
 * resources, editing a raw file keeps the tests passing, but changing which file a period maps to
 * does not.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import static jp.torlalor.sp.diary_free.MaternityTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The weekly advice: mother, baby and life texts of the current four weeks, and a month back and forth. */
@RunWith(RobolectricTestRunner.class)
public class MaternityAdviceTest {
    /**
     * Application context; the pregnancy registration and every raw read go through it.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Week 9 (63 days): the advice of weeks 8 to 11, month 3.
        MaternityTestSupport.registerPregnancy(context, "Mio", 63);
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole stream as
     * one token. An empty resource makes next() throw, and that, like any read failure, surfaces
     * as an AssertionError instead of a comparison with partial text.
     */
    private String raw(int id) {
        try (InputStream in = context.getResources().openRawResource(id)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theTopOpensTheAdviceOfTheWeekWithItsTabs() {
        MaternityTopActivity top = Robolectric.buildActivity(MaternityTopActivity.class,
                MaternityTopActivity.createIntent(context)).setup().get();
        // The top screen opens on the mother tab with the text for month 3.
        assertEquals(raw(R.raw.maternity_advice_2_mama), text(top, R.id.maternity_advice_message));
        top.findViewById(R.id.maternity_advice_tab_baby).performClick();
        assertEquals(raw(R.raw.maternity_advice_2_baby), text(top, R.id.maternity_advice_message));
        top.findViewById(R.id.maternity_advice_more_btn).performClick();
        // The more button starts the advice screen and passes the active tab as an int extra. The
        // baby tab was chosen just before, and its value here is 1. The default of -1 makes a
        // missing extra fail the check.
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(MaternityAdviceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(MaternityAdviceActivity.DEFAULT_TAB, -1));

        // Building the screen from the captured intent checks that it honours the tab extra and
        // opens on the baby text.
        MaternityAdviceActivity advice = Robolectric.buildActivity(MaternityAdviceActivity.class, intent).setup().get();
        assertEquals(raw(R.raw.maternity_advice_2_baby), text(advice, R.id.maternity_advice_message));
        assertEquals(context.getString(R.string.maternity_advice_pregnant_month, 3), text(advice, R.id.maternity_advice_navigation));
        advice.findViewById(R.id.maternity_advice_tab_life).performClick();
        assertEquals(raw(R.raw.maternity_advice_2_life), text(advice, R.id.maternity_advice_message));

        // A month on: the life text of weeks 12 to 15.
        advice.findViewById(R.id.maternity_advice_arrow_right).performClick();
        assertEquals(context.getString(R.string.maternity_advice_pregnant_month, 4), text(advice, R.id.maternity_advice_navigation));
        assertEquals(raw(R.raw.maternity_advice_3_life), text(advice, R.id.maternity_advice_message));
        // Back to the first month: the left arrow hides there.
        advice.findViewById(R.id.maternity_advice_arrow_left).performClick();
        // Together with the click above, these make three steps: month 4 to 3, then 2, then 1.
        advice.findViewById(R.id.maternity_advice_arrow_left).performClick();
        advice.findViewById(R.id.maternity_advice_arrow_left).performClick();
        assertEquals(context.getString(R.string.maternity_advice_pregnant_month, 1), text(advice, R.id.maternity_advice_navigation));
        assertEquals(raw(R.raw.maternity_advice_0_life), text(advice, R.id.maternity_advice_message));
        // GONE rather than INVISIBLE: the arrow takes no space on the first month.
        assertEquals(View.GONE, advice.findViewById(R.id.maternity_advice_arrow_left).getVisibility());
    }

    @Test
    public void inTheSecondMonthTheLeftArrowGoesBackToTheFirst() {
        // Week 5 (35 days): month 2.
        MaternityTestSupport.registerPregnancy(context, "Rin", 35);
        // The screen is built without an intent, so it gets no tab extra and opens on the mother
        // tab. That tab is still active after the step back.
        MaternityAdviceActivity advice = Robolectric.buildActivity(MaternityAdviceActivity.class).setup().get();
        assertEquals(context.getString(R.string.maternity_advice_pregnant_month, 2), text(advice, R.id.maternity_advice_navigation));
        assertEquals(View.VISIBLE, advice.findViewById(R.id.maternity_advice_arrow_left).getVisibility());
        advice.findViewById(R.id.maternity_advice_arrow_left).performClick();
        assertEquals(context.getString(R.string.maternity_advice_pregnant_month, 1), text(advice, R.id.maternity_advice_navigation));
        assertEquals(raw(R.raw.maternity_advice_0_mama), text(advice, R.id.maternity_advice_message));
    }

    @Test
    public void pastTheDueDateTheAdviceOpensOnTheTenthMonthWithNoMonthAfterIt() {
        // Week 41 (290 days): past the due date, still the last month's advice.
        MaternityTestSupport.registerPregnancy(context, "Hana", 290);
        MaternityAdviceActivity advice = Robolectric.buildActivity(MaternityAdviceActivity.class).setup().get();
        // 290 days is past the last month, yet the screen stays on month 10 and its _9 text rather
        // than going beyond it.
        assertEquals(context.getString(R.string.maternity_advice_pregnant_month, 10), text(advice, R.id.maternity_advice_navigation));
        assertEquals(raw(R.raw.maternity_advice_9_mama), text(advice, R.id.maternity_advice_message));
        assertEquals(View.GONE, advice.findViewById(R.id.maternity_advice_arrow_right).getVisibility());
        advice.findViewById(R.id.maternity_advice_arrow_left).performClick();
        assertEquals(context.getString(R.string.maternity_advice_pregnant_month, 9), text(advice, R.id.maternity_advice_navigation));
    }
}
