/*
 * Checks the activity's notification calls end to end. WorkManager runs on the calling thread, so
 * a delayed request waits only on the main looper's clock, which wait advances by whole seconds.
 * Results are read back from ShadowNotificationManager by id, or from WorkManager's work info by
 * tag. Each test launches a fresh activity after the WorkManager delegate is set, and tearDown
 * removes the delegate.
 */
package com.solravik.vgame.gp.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.time.Duration;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    private CustomPlayerActivity activity;

    /** What WorkManager's start-up provider does on a device, with work run on the calling thread. */
    @Before
    public void setUp() throws Exception {
        Executor sync = Runnable::run;
        Configuration config = new Configuration.Builder().setExecutor(sync).setTaskExecutor(sync).build();
        // setDelegate makes WorkManager.getInstance return this instance, both here and inside the
        // activity and worker.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        // Forgets the activity cached by an earlier test before launching a new one.
        new CustomPlayerActivityTest().forgetCachedActivity();
        activity = CustomPlayerActivityTest.launch(app).get();
    }

    @After
    public void tearDown() {
        // Without this, the next test would find this test's WorkManager and its queued work.
        WorkManagerImpl.setDelegate(null);
    }

    private static void wait(int seconds) {
        // Moves the main looper's clock forward and runs every delayed task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Notification notification, String key) {
        CharSequence value = notification.extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    private static boolean nonePending(String tag) throws Exception {
        // Cancelled and succeeded both count as finished; an empty list also gives true.
        return WorkManager.getInstance().getWorkInfosByTag(tag).get().stream()
                .allMatch(info -> info.getState().isFinished());
    }

    @Test
    public void delayedSendShowsAfterItsDelay() {
        activity.workManagerDelaySend("Energy", "Your energy is full", 7, "energy", 60);
        wait(59);
        assertNull(notifications.getNotification(7));
        // At 59 s nothing is shown; two more seconds pass the 60 s delay, and the notification
        // appears with id 7.
        wait(2);
        Notification shown = notifications.getNotification(7);
        assertEquals("Energy", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", text(shown, Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), shown.getChannelId());
    }

    @Test
    public void periodicSendRepeatsUntilCancelled() throws Exception {
        activity.workManagerPeriodicSend("Daily", "Gift ready", 8, "daily", 10, 20);
        // The first run comes 10 s in. The next is scheduled 20 s later: absent at 29 s, shown at
        // 30 s.
        wait(10);
        assertEquals("Gift ready", text(notifications.getNotification(8), Notification.EXTRA_TEXT));
        // Clears the first notification, so the one found at 30 s must come from the next run.
        manager.cancelAll();
        wait(19);
        assertNull(notifications.getNotification(8));
        wait(1);
        assertEquals("Daily", text(notifications.getNotification(8), Notification.EXTRA_TITLE));

        manager.cancelAll();
        activity.workManagerCancelSend(8, "daily");
        assertTrue(nonePending("daily"));
        // After cancelling the tag, no run comes in 30 s, longer than one 20 s interval.
        wait(30);
        assertEquals(0, notifications.size());
    }

    @Test
    public void cancelByTagAndCancelAll() throws Exception {
        activity.workManagerDelaySend("a", "a", 1, "one", 60);
        activity.workManagerDelaySend("b", "b", 2, "two", 60);
        activity.workManagerCancelSend(1, "one");
        assertTrue(nonePending("one"));
        // Cancelling tag "one" leaves the request under "two" waiting.
        assertEquals(WorkInfo.State.ENQUEUED,
                WorkManager.getInstance().getWorkInfosByTag("two").get().get(0).getState());
        activity.workManagerCancelAllSend();
        assertTrue(nonePending("two"));
        wait(61);
        // Past the 60 s delay, neither cancelled request posts anything.
        assertEquals(0, notifications.size());
    }

    @Test
    public void sendNotificationShowsTextNowAndClearShowingClears() {
        activity.sendNotification("Server maintenance at 10:00");
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Server maintenance at 10:00", text(shown, Notification.EXTRA_TEXT));
        // sendNotification titles its notification with R.string.fcm_message.
        assertEquals(app.getString(R.string.fcm_message), text(shown, Notification.EXTRA_TITLE));
        activity.ClearShowing();
        assertEquals(0, notifications.size());
    }

    @Test
    public void reminderAlarmPostsReminderAndCanBeCancelled() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        activity.AndroidNotification(60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // AndroidNotification takes seconds: 60 becomes an RTC_WAKEUP alarm due 60_000 ms after
        // the call.
        assertTrue(alarm.triggerAtTime >= before + 60_000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60_000);
        alarms.fireAlarm(alarm);
        // The fired alarm's broadcast reaches MyReceiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.app_name),
                text(notifications.getAllNotifications().get(0), Notification.EXTRA_TITLE));

        activity.setReminder(true, 60);
        activity.setReminder(false, 60);
        // setReminder(false) cancels the alarm that setReminder(true) just set, so none is left.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
