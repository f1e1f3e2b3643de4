package net.cachapa.libra.util

import android.content.Context
import androidx.annotation.Keep
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

@Keep
class DailyNotificationWorker(context: Context, workerParams: WorkerParameters): Worker(context, workerParams) {
    override fun doWork(): Result {
        NotificationHelper.notifyReminder(applicationContext, "insert")

        // The task repeats itself by enqueueing the next one each time it runs
        DailyReminder.registerAlarm(applicationContext)

        return ListenableWorker.Result.success()
    }
}
