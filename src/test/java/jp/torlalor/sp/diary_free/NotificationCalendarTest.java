/*
 * Checks the daily calendar reminder end to end. Schedules are saved through DbYoteiManager, all
 * alarms are armed, and the one whose PendingIntent targets NotificationCalendar is picked out.
 * That receiver is then fired by hand with the saved intent. On the first firing, tomorrow holds
 * only a schedule with notify off, so nothing may be posted and the alarm must be set again. After
 * a notify-on schedule for tomorrow is saved, a second firing posts exactly one notification.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.DataYotei;
import jp.co.welnolio.rhythm_diary.lib.DbYoteiManager;
import jp.co.welnolio.rhythm_diary.lib.NotificationAlarmReceiver;
import jp.co.welnolio.rhythm_diary.lib.NotificationCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: NotificationCalendar posts tomorrow's schedules that have notify on, daily at 12:00. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCalendarTest {

    /**
     * Scans every scheduled alarm and returns the first whose saved intent names
     * NotificationCalendar, or null when none does. Each saved intent is expected to name a
     * component.
     */
    private static ShadowAlarmManager.ScheduledAlarm calendarAlarm(Application app) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(NotificationCalendar.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Builds a schedule at local midnight, dayOffset days from today, so 1 is tomorrow and 2 the
     * day after, with the given message and notify flag.
     */
    private static DataYotei schedule(int dayOffset, String message, boolean notify) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, dayOffset);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        DataYotei yotei = new DataYotei(day.getTimeInMillis());
        yotei.setMessage(message);
        yotei.setNotify(notify);
        return yotei;
    }

    @Test
    public void armsAtNoonAndPostsOnlyForTomorrowsNotifySchedules() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new DbYoteiManager(app).save(schedule(1, "quiet one", false));
        new DbYoteiManager(app).save(schedule(2, "the day after", true));

        NotificationAlarmReceiver.registAlarmNotificationAll(app);
        ShadowAlarmManager.ScheduledAlarm alarm = calendarAlarm(app);
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger is checked by local hour and minute only, 12:00 in the default time zone. It
        // must also lie strictly after now, so a run after noon expects the next day's noon.
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());

        // tomorrow holds no schedule with notify on: nothing is posted, the alarm is set again
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver is called directly with the alarm's own intent instead of advancing the
        // clock.
        new NotificationCalendar().onReceive(app, fired);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // A non-null alarm after firing shows the receiver armed itself again.
        assertNotNull(calendarAlarm(app));

        // with one, the reminder is posted
        new DbYoteiManager(app).save(schedule(1, "dentist", true));
        // The same intent is reused; the notify-off schedule for tomorrow is still stored beside
        // the new one, yet only one notification results.
        new NotificationCalendar().onReceive(app, fired);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The posted notification is fetched by id 2. Its text must be the remind_schedule string,
        // not the schedule's own message.
        assertEquals(app.getString(R.string.remind_schedule),
                shadowOf(shadowOf(notifications).getNotification(2)).getContentText().toString());
    }
}
