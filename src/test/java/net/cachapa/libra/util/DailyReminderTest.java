/*
 * Robolectric tests of the daily reminder. They flip the Advanced settings switch, then check the
 * unique work in WorkManager and the JobScheduler job behind it. They run the worker by hand and
 * inspect the notification it posts, and they check that the worker queues the next run. They also
 * confirm that both notification channels exist once the app has started.
 */
package net.cachapa.libra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.cachapa.libra.Main;
import net.cachapa.libra.Preferences;
import net.cachapa.libra.R;
import net.cachapa.libra.fragment.preference.AdvancedFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyReminderTest {
	/**
	 * The unique work name that the reminder is enqueued under.
	 */
	private static final String WORK = "net.cachapa.libra.DAILY_REMINDER";
	private Application app;
	private PreferenceFragment settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The program starts on Main; the reminder is switched in Settings > Advanced
		Robolectric.buildActivity(Main.class).setup();
		Intent intent = new Intent(app, Preferences.class)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AdvancedFragment.class.getName());
		// The Preferences activity opens on the Advanced fragment named in EXTRA_SHOW_FRAGMENT, so
		// it is the first and only fragment.
		settings = (PreferenceFragment) Robolectric.buildActivity(Preferences.class, intent).setup().get()
				.getFragmentManager().getFragments().get(0);
	}

	/**
	 * A click flips the switch preference, so a second call turns the reminder back off.
	 */
	private void toggleReminder() {
		settings.findPreference("dailyNotificationPreference").performClick(settings.getPreferenceScreen());
	}

	/** Waits for WorkManager's queue: its status queries run after the work enqueued before them. */
	private List<WorkInfo> work() throws Exception {
		// get() blocks on the returned future until the status query has run.
		return WorkManager.getInstance(app).getWorkInfosForUniqueWork(WORK).get();
	}

	@Test
	public void switchingOnEnqueuesOneReminderAtFiveAndOffCancelsIt() throws Exception {
		toggleReminder();
		List<WorkInfo> infos = work();
		assertEquals(1, infos.size());
		assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());

		// On this platform level, WorkManager hands the work to JobScheduler, so the delay before
		// the next run can be read from the job's minimum latency.
		List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
		assertEquals(1, jobs.size());
		long delay = jobs.get(0).getMinLatencyMillis();
		// The delay runs to the next 05:00, which is always within a day. For example, at 22:30 it
		// is 6.5 hours.
		assertTrue(delay > 0 && delay <= Duration.ofDays(1).toMillis());
		Calendar runAt = Calendar.getInstance();
		runAt.setTimeInMillis(System.currentTimeMillis() + delay);
		assertEquals(5, runAt.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, runAt.get(Calendar.MINUTE));

		toggleReminder();
		assertEquals(WorkInfo.State.CANCELLED, work().get(0).getState());
	}

	@Test
	public void theWorkerPostsTheReminderThatOpensInsertAndArmsTheNextOne() throws Exception {
		toggleReminder();
		UUID first = work().get(0).getId();
		// A notification of synced values came first; the reminder replaces it
		NotificationHelper.notifyNewValues(app, 2);

		// Builds the worker's parameters by hand, with the enqueued work's id, empty input, run
		// attempt 1 and an inline executor; the remaining services are left null.
		WorkerParameters parameters = new WorkerParameters(first, Data.EMPTY, Collections.<String>emptyList(),
				new WorkerParameters.RuntimeExtras(), 1, Runnable::run, null, null, null, null);
		assertEquals(ListenableWorker.Result.success(), new DailyNotificationWorker(app, parameters).doWork());

		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		// Only one notification is left, so the reminder took the place of the values notification
		// posted before it.
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("channel_reminders", notification.getChannelId());
		assertEquals(app.getString(R.string.reminder_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.reminder_description), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The saved intent is the one inside the PendingIntent. It opens Main with the "insert"
		// flag set.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("insert", false));

		List<WorkInfo> infos = work();
		// The newest info under the same unique name has a new id and is enqueued, so running the
		// worker armed the next reminder.
		WorkInfo next = infos.get(infos.size() - 1);
		assertNotEquals(first, next.getId());
		assertEquals(WorkInfo.State.ENQUEUED, next.getState());
	}

	@Test
	public void theChannelsExistFromTheStart() {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// Both channels exist although no reminder was switched on in this test.
		assertNotNull(manager.getNotificationChannel("channel_reminders"));
		assertNotNull(manager.getNotificationChannel("channel_values"));
	}
}
