/*
 * Schedules the reminder as a one-time WorkManager job under a single unique name, set for the
 * next 05:00 local time. DailyNotificationWorker calls registerAlarm on each run to chain the next
 * day. REPLACE swaps out any pending job instead of adding a second.
 */
package net.cachapa.libra.util

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.Calendar
import java.util.concurrent.TimeUnit

class DailyReminder {
    companion object {
        private const val DAILY_REMINDER = "net.cachapa.libra.DAILY_REMINDER"
        private const val ALARM_TIME = 5

        fun registerAlarm(context: Context) {
            // Set alarm time
            val timeOfDay = Calendar.getInstance()
            // At 04:30 the alarm lands today at 05:00. At 05:00 or later, such as 17:10, it moves
            // to tomorrow at 05:00, which keeps the delay positive.
            if (timeOfDay[Calendar.HOUR_OF_DAY] >= ALARM_TIME) {
                timeOfDay.add(Calendar.DAY_OF_MONTH, 1)
            }
            timeOfDay[Calendar.HOUR_OF_DAY] = ALARM_TIME
            timeOfDay[Calendar.MINUTE] = 0
            timeOfDay[Calendar.SECOND] = 0

            val delay = timeOfDay.timeInMillis - System.currentTimeMillis()

            // Create and register task
            val task =
                OneTimeWorkRequest.Builder(DailyNotificationWorker::class.java)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    .build()
            WorkManager.getInstance(context).enqueueUniqueWork(DAILY_REMINDER, ExistingWorkPolicy.REPLACE, task)
        }

        fun unregisterAlarm(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(DAILY_REMINDER)
        }
    }
}
