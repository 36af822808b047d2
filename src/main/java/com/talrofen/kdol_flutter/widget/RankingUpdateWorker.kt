/*
 * Refreshes every RankingWidget instance from a single ranking request run through WorkManager.
 * The companion object schedules a network-constrained run every 30 minutes under one unique name,
 * queues single runs, and cancels the periodic one. doWork fetches once on the IO dispatcher, then
 * pushes the same list to each widget id on the main thread. getForegroundInfo supplies the
 * notification, on its own channel, that WorkManager shows if it runs this worker in the
 * foreground.
 */
package com.talrofen.kdol_flutter.widget

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.talrofen.kdol_flutter.R
import com.talrofen.kdol_flutter.util.ScriptRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import ads.promo.ApiClient
import ads.promo.RankingRequest

class RankingUpdateWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            ScriptRunner.log("doWork for Ranking")
            val language = RankingWidget.getLanguageCode(applicationContext)
            // A failed fetch becomes an empty list instead of failing the run, so widgets are
            // still redrawn, with no entries, and the work still returns success.
            val data = try {
                ApiClient.api.fetchRanking(RankingRequest("get_rank", language, "YOUR_API_KEY"))
            } catch (e: Exception) {
                emptyList()
            }

            val manager = AppWidgetManager.getInstance(applicationContext)
            val componentName = ComponentName(applicationContext, RankingWidget::class.java)
            val widgetIds = manager.getAppWidgetIds(componentName)

            // One request serves all widgets, and each update is wrapped on its own, so an error
            // in one widget leaves the others updated.
            withContext(Dispatchers.Main) {
                widgetIds.forEach { appWidgetId ->
                    try {
                        RankingWidget.updateWidget(
                            applicationContext,
                            manager,
                            appWidgetId,
                            data
                        )
                    } catch (_: Exception) {
                    }
                }
            }

            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        // Notification channels exist only from Android 8.0 (API 26), so the channel is created
        // only there; its id must match the one passed to NotificationCompat.Builder in
        // buildNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("kdol_ranking_update", "Ranking Update", NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = "Channel for Ranking Update"

            val notificationManager = ContextCompat.getSystemService(applicationContext, NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }

        val notification = buildNotification()

        // WorkManager uses this notification id and notification while the work runs in the
        // foreground.
        return ForegroundInfo(
            1995,
            notification
        )
    }

    private fun buildNotification(): Notification {
        val builder = NotificationCompat.Builder(applicationContext, "kdol_ranking_update")
            .setContentTitle("Title")
            .setContentText("Content")
            .setSmallIcon(R.drawable.ic_notification)
        return builder.build()
    }

    companion object {
        /**
         * setupPeriodicUpdate and cancelUpdates share this name; it differs from the MyBest
         * worker's name, so the two schedules are enqueued and cancelled independently.
         */
        private val uniqueWorkName = "com.talrofen.kdol_flutter.WIDGET_UPDATE_WORK"

        fun setupPeriodicUpdate(context: Context) {
            ScriptRunner.log("setupPeriodicUpdate")
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workRequest = PeriodicWorkRequestBuilder<RankingUpdateWorker>(30L, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build()

            // With KEEP, a request already queued under this name stays and the new one is
            // dropped, so calling this on every start does not restart the 30-minute period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                uniqueWorkName,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
        }

        fun cancelUpdates(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(uniqueWorkName)
        }

        /**
         * This request has no unique name, so it runs alongside the periodic work and
         * cancelUpdates does not remove it.
         */
        fun enqueueOneTimeUpdate(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = OneTimeWorkRequestBuilder<RankingUpdateWorker>()
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context).enqueue(request)
        }
    }
}
