/*
 * Keeps each placed MyBest home-screen widget refreshed through WorkManager. The companion object
 * schedules a network-constrained run every 30 minutes under a fixed unique name, queues single
 * runs, and cancels the periodic one. Each run of doWork works on the IO dispatcher and lists the
 * widget ids registered for MyBestWidget. For each widget it reads the idol id saved for that
 * widget, requests data for that idol, and hands the result to MyBestWidget on the main thread.
 */
package com.talrofen.kdol_flutter.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.talrofen.kdol_flutter.util.ScriptRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import ads.promo.ApiClient
import ads.promo.MyBestRequest

class MyBestWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Any exception escaping updateWidget, such as a failed fetch for one widget, ends the loop,
     * so widgets after it keep their old content and the run reports failure.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            ScriptRunner.log("doWork for MyBest")

            val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
            val component = ComponentName(applicationContext, MyBestWidget::class.java)
            val widgetIds = appWidgetManager.getAppWidgetIds(component)

            widgetIds.forEach { id ->
                updateWidget(id, appWidgetManager)
            }
            Result.success()
        } catch (e: Exception) {
            ScriptRunner.log("Error in MyBestWorker: ${e.message}")
            Result.failure()
        }
    }

    private suspend fun updateWidget(
        appWidgetId: Int,
        appWidgetManager: AppWidgetManager
    ) {
        // Settings live in a separate preferences file for each widget, e.g. widget id 42 reads
        // the file MyBestIdol_42; -1 marks a widget with no idol chosen, which is skipped without
        // a network call.
        val idolId = applicationContext.getSharedPreferences("MyBestIdol_$appWidgetId", Context.MODE_PRIVATE).getInt("idol_id", -1)
        if (idolId == -1) return

        val lang = MyBestWidget.getLanguageCode(applicationContext)

        val data = ApiClient.api.fetchBestRequest(MyBestRequest("get_fav", idolId, lang, "YOUR_API_KEY"))

        // Binding runs on the main thread, and an error here is only logged, so doWork goes on to
        // the next widget.
        withContext(Dispatchers.Main) {
            try {
                MyBestWidget.bindSettingsIntent(applicationContext, appWidgetManager, appWidgetId, null, data)
            } catch (e: Exception) {
                ScriptRunner.log("Error updating MyBest widget: ${e.message}")
            }
        }
    }

    companion object {
        fun setupPeriodicUpdate(context: Context) {
            ScriptRunner.log("setupPeriodicUpdate for MyBest")
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Because of KEEP below, a request already scheduled under this name stays in place,
            // so repeated calls do not restart the 30-minute cycle.
            val request = PeriodicWorkRequestBuilder<MyBestWorker>(30L, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "com.talrofen.kdol_flutter.MY_BEST_UPDATE_WORK",
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }

        /**
         * This request has no unique name, so cancelUpdates does not remove it, and several calls
         * queue several runs.
         */
        fun enqueueOneTimeUpdate(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = OneTimeWorkRequestBuilder<MyBestWorker>()
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context).enqueue(request)
        }

        fun cancelUpdates(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork("com.talrofen.kdol_flutter.MY_BEST_UPDATE_WORK")
        }
    }
}
