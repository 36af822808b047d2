/*
 * Runs the widget configuration flow. It reads the widget id from the launching intent, fetches
 * the idol list in the activity's MainScope and shows it as text rows. On a tap, it saves the
 * chosen id in that widget's own preferences and returns RESULT_OK. onDestroy cancels the scope
 * that the fetch runs in.
 */
package com.talrofen.kdol_flutter.activity

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ads.promo.ApiClient
import ads.promo.IdolListRequest
import com.talrofen.kdol_flutter.R
import com.talrofen.kdol_flutter.util.ScriptRunner
import com.talrofen.kdol_flutter.widget.MyBestWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The MyBest widget's settings screen (also its configure activity): lists the idols that
 * fetchItems returns and stores the pick as idol_id in the prefs MyBestIdol_<appWidgetId>, which
 * MyBestWorker reads, then asks for an update.
 */
class IdolListActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val result = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // The cancelled result is set first, so backing out, a bad id or a failed load all leave
        // the widget unconfigured; only a tap replaces it with RESULT_OK. The result intent
        // carries the widget id in every case.
        setResult(RESULT_CANCELED, result)
        // Without a real widget id there is no preferences name to write to, so the screen closes
        // at once with the cancelled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        val list = ListView(this)
        setContentView(list)

        launch {
            // On any exception, the error is logged and shown as a toast and the screen closes
            // with the cancelled result; return@launch leaves the coroutine, so no adapter is set.
            val items = try {
                ApiClient.api.fetchItems(IdolListRequest("get_idol_list", MyBestWidget.getLanguageCode(this@IdolListActivity), "YOUR_API_KEY"))
            } catch (e: Exception) {
                ScriptRunner.logMessage("Error loading idols: ${e.message}")
                Toast.makeText(this@IdolListActivity, R.string.idol_list_error, Toast.LENGTH_SHORT).show()
                finish()
                return@launch
            }
            // Rows are built from items in order, so a tapped position indexes items directly; for
            // example, row 2 is items[2].
            list.adapter = ArrayAdapter(this@IdolListActivity, android.R.layout.simple_list_item_1, items.map { "${it.name} (${it.group})" })
            list.setOnItemClickListener { _, _, position, _ ->
                getSharedPreferences("MyBestIdol_$appWidgetId", MODE_PRIVATE).edit().putInt("idol_id", items[position].idol_id).apply()
                // apply updates the in-memory preferences at once and writes to disk later, so
                // reads in this process after this line already see the new idol_id.
                MyBestWidget.triggerUpdate(this@IdolListActivity)
                setResult(RESULT_OK, result)
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Cancels the MainScope delegate's job, which cancels a fetch coroutine that is still
        // pending.
        cancel()
        super.onDestroy()
    }
}
