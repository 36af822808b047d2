/*
 * Runs a home-screen widget that shows up to ten ranking rows, with a message shown in their place
 * when it has no data. The companion builds RemoteViews, wires a refresh button and an app-launch
 * click, and pushes the result through updateAppWidget. Fetching is handed to RankingUpdateWorker.
 * Broadcasts reach onUpdate, onEnabled, onDisabled and onReceive, which route to refresh or
 * scheduling. A lastUpdateTime value in shared preferences ties scheduleUpdates to the debounce in
 * onUpdate.
 */
package com.talrofen.kdol_flutter.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.os.ConfigurationCompat
import com.talrofen.kdol_flutter.R
import com.talrofen.kdol_flutter.util.logDebug

class RankingWidget : AppWidgetProvider() {

    companion object {

        /**
         * Written on every scheduleUpdates call, and read by isUpdateStale, so each scheduled
         * update restarts the 30-minute debounce window.
         */
        private fun saveLastUpdateTime(context: Context) {
            val prefs = context.getSharedPreferences("com.talrofen.kdol_flutter.WidgetPrefs", Context.MODE_PRIVATE)
            prefs.edit()
                .putLong("lastUpdateTime", System.currentTimeMillis())
                .apply()
        }

        /**
         * A missing key reads as 0, so the first check is stale. Example: stamped at 10:00,
         * checked at 10:31 gives 31 minutes, which is more than 30, so true; at exactly 30 minutes
         * the strict > gives false.
         */
        private fun isUpdateStale(context: Context): Boolean {
            val prefs = context.getSharedPreferences("com.talrofen.kdol_flutter.WidgetPrefs", Context.MODE_PRIVATE)
            val lastUpdateTime = prefs.getLong("lastUpdateTime", 0)
            val now = System.currentTimeMillis()
            val thirtyMinutes = 30 * 60 * 1000
            return now - lastUpdateTime > thirtyMinutes
        }


        /**
         * A non-empty list shows the ranking rows; an empty one hides them and shows the default
         * message. Each pair is (name, group name).
         */
        fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            data: List<Pair<String, String>>
        ) {
            val views = RemoteViews(context.packageName, R.layout.ranking_widget)

            if (data.isNotEmpty()) {
                views.setViewVisibility(R.id.ranking_list, View.VISIBLE)
                views.setViewVisibility(R.id.status_text, View.GONE)
                bindRankingData(context, views, data)
            } else {
                views.setViewVisibility(R.id.ranking_list, View.GONE)
                views.setViewVisibility(R.id.status_text, View.VISIBLE)
                views.setTextViewText(R.id.status_text, context.getString(R.string.widget_default_message))
            }

            // 새로고침 버튼
            val refreshIntent = Intent(context, RankingWidget::class.java).apply {
                action = "com.talrofen.kdol_flutter.ACTION_REFRESH"
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            // The widget id is the request code, so each widget gets its own PendingIntent. With
            // one shared code, FLAG_UPDATE_CURRENT would overwrite the extras, and every button
            // would report the same widget id.
            val refreshPendingIntent = PendingIntent.getBroadcast(
                context, appWidgetId, refreshIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setOnClickPendingIntent(R.id.refresh_button, refreshPendingIntent)

            // Must come last: bindLaunchIntent also calls updateAppWidget, so any view change made
            // after this call would not be pushed.
            bindLaunchIntent(context, appWidgetManager, appWidgetId, views)
        }

        private fun bindRankingData(context: Context, views: RemoteViews, data: List<Pair<String, String>>) {
            // These lists are parallel by row: index i fills the views of row i + 1.
            val groupIds = listOf(
                R.id.group_1, R.id.group_2, R.id.group_3, R.id.group_4, R.id.group_5,
                R.id.group_6, R.id.group_7, R.id.group_8, R.id.group_9, R.id.group_10
            )
            val nameIds = listOf(
                R.id.name_1, R.id.name_2, R.id.name_3, R.id.name_4, R.id.name_5,
                R.id.name_6, R.id.name_7, R.id.name_8, R.id.name_9, R.id.name_10
            )
            val rankIds = listOf(
                R.id.rank_1, R.id.rank_2, R.id.rank_3, R.id.rank_4, R.id.rank_5,
                R.id.rank_6, R.id.rank_7, R.id.rank_8, R.id.rank_9, R.id.rank_10
            )
            val changeIds = listOf(
                R.id.change_1, R.id.change_2, R.id.change_3, R.id.change_4, R.id.change_5,
                R.id.change_6, R.id.change_7, R.id.change_8, R.id.change_9, R.id.change_10
            )

            data.forEachIndexed { index, (name, groupName) ->
                if (index >= groupIds.size) return@forEachIndexed

                views.setTextViewText(nameIds[index], name)
                // Both branches build the same text. Example: index 4 gives "5.".
                views.setTextViewText(rankIds[index], if (index < 3) "${index + 1}." else "${index + 1}.")
                views.setTextViewText(groupIds[index], groupName)
            }
            Log.d("KdolAppWidget", "setData 호출됨, 데이터 크기: ${data.size}")
        }


        fun scheduleUpdates(context: Context) {
            // Enqueues an immediate one-time fetch and stamps the time, so onUpdate skips system
            // updates for the next 30 minutes.
            RankingUpdateWorker.enqueueOneTimeUpdate(context)
            saveLastUpdateTime(context)
        }

        fun cancelUpdates(context: Context) {
            RankingUpdateWorker.cancelUpdates(context)
        }

        private fun bindLaunchIntent(
            context: Context,
            manager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews
        ) {
            // This is null when the package has no launch activity. The container click is then
            // left unbound, but the views are still pushed below.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Request code 0 is shared by all widgets. That works here because the launch
                // intent carries nothing specific to a widget.
                val launchPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    launchIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                views.setOnClickPendingIntent(R.id.widget_container, launchPendingIntent)
            }
            manager.updateAppWidget(appWidgetId, views)
        }

        fun getLanguageCode(context: Context): String {
            val locales = ConfigurationCompat.getLocales(context.resources.configuration)
            // Only the first locale is checked. Example: "ja" stays "ja", while "fr" or a missing
            // locale gives "en".
            return when (locales[0]?.language) {
                "ko" -> "ko"
                "ja" -> "ja"
                "zh" -> "zh"
                else -> "en"
            }
        }


        fun setupPeriodicUpdate(context: Context) {
            logDebug("setupPeriodicUpdate")
            RankingUpdateWorker.setupPeriodicUpdate(context)
        }

        fun refreshAllWidgets(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, RankingWidget::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

            // Every placed instance is reset to a status message with its list hidden. The list
            // reappears only when updateWidget is called with data.
            for (appWidgetId in appWidgetIds) {
                // 목록을 숨기고 상태 메시지 표시
                val views = RemoteViews(context.packageName, R.layout.ranking_widget)
                views.setViewVisibility(R.id.ranking_list, View.GONE)
                views.setViewVisibility(R.id.status_text, View.VISIBLE)
                // In power-save mode the message says so, because refresh enqueues no work in that
                // case and this message stays until an update arrives.
                if (isPowerSaveMode(context)) {
                    views.setTextViewText(R.id.status_text, context.getString(R.string.widget_power_save_message))
                } else {
                    views.setTextViewText(R.id.status_text, context.getString(R.string.widget_default_message))
                }
                bindLaunchIntent(context, appWidgetManager, appWidgetId, views)
            }
        }

        /** The refresh button's action; also run at boot and when the app comes to the front. */
        fun refresh(context: Context) {
            // The status message is shown before work is scheduled, so the widget shows a message
            // in place of the old list until the next updateWidget call.
            refreshAllWidgets(context)
            if (!isPowerSaveMode(context)) {
                scheduleUpdates(context)  // 절전 모드가 아닐 때만 업데이트
            }
        }

        private fun isPowerSaveMode(context: Context): Boolean {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            return pm.isPowerSaveMode
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        logDebug("onUpdate called at ${System.currentTimeMillis()}")

        // Debounce: a system update within 30 minutes of the last scheduled update is ignored.
        if (!isUpdateStale(context)) {
            logDebug("Skipping update due to debounce")
            return
        }
        scheduleUpdates(context)
    }

    override fun onEnabled(context: Context) {
        // Runs when the first instance is placed: it registers the periodic work and also fetches
        // at once, so the widget does not wait for the first period.
        setupPeriodicUpdate(context)
        scheduleUpdates(context)
    }

    override fun onDisabled(context: Context) {
        cancelUpdates(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled. Only the custom refresh action and boot are handled below.
        super.onReceive(context, intent)
        logDebug("onReceive: action=${intent.action}")

        when (intent.action) {
            "com.talrofen.kdol_flutter.ACTION_REFRESH" -> refresh(context)
            Intent.ACTION_BOOT_COMPLETED -> {
                // The periodic work is registered again after a reboot, and then a refresh runs.
                setupPeriodicUpdate(context)
                refresh(context)
            }
        }
    }
}
