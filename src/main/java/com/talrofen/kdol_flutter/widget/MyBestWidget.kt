/*
 * A home-screen widget provider that hands its data refreshes to MyBestWorker and keeps only
 * scheduling, debounce and click wiring here. triggerUpdate queues a one-time work request and
 * saves a timestamp in SharedPreferences. isUpdateDue reads that timestamp, so onUpdate is skipped
 * for 30 minutes after any trigger. Widget views come from one layout and always go through
 * updateWidgetView, which makes a tap on the root open the app. The settings button sends a
 * broadcast back to this provider, and onReceive turns it into an IdolListActivity launch carrying
 * the widget id.
 */
package com.talrofen.kdol_flutter.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.core.os.ConfigurationCompat
import ads.Ticket
import ads.promo.BestResponse
import com.talrofen.kdol_flutter.R
import com.talrofen.kdol_flutter.activity.IdolListActivity
import com.talrofen.kdol_flutter.util.ScriptRunner

class MyBestWidget : AppWidgetProvider()
{
    companion object
    {
        fun cancelPeriodicUpdate(context: Context)
        {
            MyBestWorker.cancelUpdates(context)
        }

        // Reduces the first configured locale to one of four supported codes. Example: "fr", or no
        // locale at all, gives "en".
        fun getLanguageCode(context: Context): String
        {
            val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]
            return when (locale?.language)
            {
                "en" -> "en"
                "ko" -> "ko"
                "ja" -> "ja"
                "zh" -> "zh"
                else -> "en"
            }
        }

        // The threshold is 1,800,000 ms. With no saved time the default is 0, so the first check
        // is always due. Example: a save at 10:00 and a check at 10:20 gives 1,200,000, which is
        // not due.
        private fun isUpdateDue(context: Context): Boolean
        {
            val prefs = context.getSharedPreferences("com.talrofen.kdol_flutter.MyBestWidgetPrefs", Context.MODE_PRIVATE)
            val lastUpdateTime = prefs.getLong("lastUpdateTime", 0L)
            return (System.currentTimeMillis() - lastUpdateTime) > (30 * 60 * 1000) // 30 minutes
        }

        fun schedulePeriodicUpdate(context: Context)
        {
            ScriptRunner.logMessage("setupPeriodicUpdate for MyBest")

            MyBestWorker.setupPeriodicUpdate(context)
        }

        // Sets the status text on every placed instance of this widget, since getAppWidgetIds
        // returns all of them.
        fun showPlaceholder(context: Context)
        {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val thisAppWidget = ComponentName(context, MyBestWidget::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget)

            for (appWidgetId in appWidgetIds)
            {
                val views = RemoteViews(context.packageName, R.layout.my_best_widget).apply {
                    setViewVisibility(R.id.status_text, View.VISIBLE)
                    setTextViewText(R.id.status_text, context.getString(R.string.status_message))
                }

                updateWidgetView(context, appWidgetManager, appWidgetId, views)
            }
        }

        // Request code 0 is shared by all widget instances. That is harmless here because each one
        // receives the same launch intent.
        private fun updateWidgetView(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews
        ) {
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            views.setOnClickPendingIntent(R.id.widget_root, pendingIntent)

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        // The timestamp is saved when work is queued, not when it finishes. A failed update still
        // blocks onUpdate for 30 minutes.
        fun triggerUpdate(context: Context)
        {
            MyBestWorker.enqueueOneTimeUpdate(context)
            saveLastUpdateTime(context)
        }

        /** Called when the app comes to the front. */
        fun refresh(context: Context) = triggerUpdate(context)

        private fun saveLastUpdateTime(context: Context)
        {
            val prefs = context.getSharedPreferences("com.talrofen.kdol_flutter.MyBestWidgetPrefs", Context.MODE_PRIVATE)
            prefs.edit().putLong("lastUpdateTime", System.currentTimeMillis()).apply()
        }

        // The widget id is used as the PendingIntent request code so each instance keeps its own
        // broadcast. With one shared code, FLAG_UPDATE_CURRENT would overwrite the id extra for
        // every widget.
        fun bindSettingsIntent(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, ticket: Ticket?, my_best_data: BestResponse?)
        {
            val views = RemoteViews(context.packageName, R.layout.my_best_widget).apply {
                setViewVisibility(R.id.status_text, View.VISIBLE)
                setTextViewText(R.id.status_text, context.getString(R.string.status_message))
            }

            val settingsIntent = Intent(context, MyBestWidget::class.java).apply {
                action = "com.talrofen.kdol_flutter.ACTION_OPEN_SETTINGS"
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }

            ScriptRunner.logMessage("settingIntent $appWidgetId")

            val settingsPendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                settingsIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            views.setOnClickPendingIntent(R.id.settings_button, settingsPendingIntent)

            updateWidgetView(context, appWidgetManager, appWidgetId, views)
        }
    }

    /**
     * appWidgetIds is ignored, because one queued update covers all instances.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray)
    {
        ScriptRunner.logMessage("onUpdate called at ${System.currentTimeMillis()}")

        if (isUpdateDue(context))
        {
            triggerUpdate(context)
        }
        else
        {
            ScriptRunner.logMessage("Skipping update due to debounce")
        }
    }

    /**
     * Called when the first instance is placed. It schedules the recurring work and fetches data
     * straight away.
     */
    override fun onEnabled(context: Context)
    {
        schedulePeriodicUpdate(context)
        triggerUpdate(context)
    }

    /**
     * Called when the last instance is removed, so the recurring work stops only once no widget
     * remains.
     */
    override fun onDisabled(context: Context)
    {
        cancelPeriodicUpdate(context)
    }

    override fun onReceive(context: Context, intent: Intent)
    {
        // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled. Only the two custom actions below are handled by hand.
        super.onReceive(context, intent)

        ScriptRunner.logMessage("onReceive: action=${intent.action}")

        when (intent.action)
        {
            "android.intent.action.BOOT_COMPLETED" ->
            {
                schedulePeriodicUpdate(context)

                showPlaceholder(context)
                triggerUpdate(context)
            }
            "com.talrofen.kdol_flutter.ACTION_OPEN_SETTINGS" ->
            {
                // The literal "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID,
                // the key that bindSettingsIntent writes.
                val appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID)

                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
                {
                    val settingsActivityIntent = Intent(context, IdolListActivity::class.java).apply {
                        // FLAG_ACTIVITY_NEW_TASK is required because a broadcast receiver context
                        // has no activity task. CLEAR_TOP reuses an existing IdolListActivity
                        // instead of stacking a new one.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    }

                    context.startActivity(settingsActivityIntent)
                }
                else
                {
                    ScriptRunner.logMessage("Invalid appWidgetId received in ACTION_OPEN_SETTINGS")
                }
            }
        }
    }
}
