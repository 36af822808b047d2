/*
 * Robolectric tests that drive the ranking and my-best home-screen widgets against a local site
 * server, from widget callbacks through background work to the views the widgets end up bound
 * with. The companion starts that server once and points ApiConfig at it. setUp then installs a
 * WorkManager whose executors run inline, so widget code enqueues into a database the test can
 * query. Enqueued one-time work is started directly through the processor by runEnqueued.
 * idleUntil pumps the main looper until the runs finish, and each test then reads the widget's
 * views back through the shadow AppWidgetManager.
 */
package com.talrofen.kdol_flutter.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.talrofen.kdol_flutter.R
import com.talrofen.kdol_flutter.activity.IdolListActivity
import config.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import site.SiteServer

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    companion object {
        // ApiClient reads the base URL once, so all tests share one server
        val port by lazy { SiteServer.start(0).also { ApiConfig.baseUrl = "http://127.0.0.1:$it" } }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(context)
    /**
     * Replaced in every setUp, so each test starts with no work enqueued.
     */
    private lateinit var workManager: WorkManagerImpl

    @Before
    fun setUp() {
        // Reading port forces the lazy server start before any worker fetches; later tests reuse
        // the same server and base URL.
        port
        // Both executors run each task on the calling thread, so enqueueing and bookkeeping finish
        // before the call returns instead of on background threads.
        val config = Configuration.Builder().setExecutor { it.run() }.setTaskExecutor { it.run() }.build()
        // The final true asks for an in-memory test database, so no work records carry over
        // between tests.
        val db = WorkDatabase.create(context, config.taskExecutor, config.clock, true)
        workManager = WorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor), db)
        // Makes the static WorkManager accessor return this instance, so the widgets' own enqueue
        // calls land in the database queried here.
        WorkManagerImpl.setDelegate(workManager)
    }

    /**
     * Polls for at most 10 seconds and returns silently on timeout, leaving the caller's assertion
     * to report the failure; the 10 ms sleep gives network threads time between looper drains.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Work is looked up by the worker's class name as tag; dropping entries with periodicityInfo
     * removes the periodic request that onEnabled schedules.
     */
    private fun oneTimeWork(worker: Class<*>) =
        workManager.getWorkInfosByTag(worker.name).get().filter { it.periodicityInfo == null }

    /** Runs the enqueued one-time work of a worker (its network constraint is not tracked here) and returns the end states. */
    private fun runEnqueued(worker: Class<*>): List<WorkInfo.State> {
        val ids = oneTimeWork(worker).filter { it.state == WorkInfo.State.ENQUEUED }.map { it.id }
        // Generation 0 is used for every id, so only work that was never rescheduled is matched.
        ids.forEach { workManager.processor.startWork(StartStopToken(WorkGenerationalId(it.toString(), 0))) }
        // A lambda, so each call reads the current states rather than a snapshot; with no ids,
        // all{} holds at once and an empty list comes back.
        val states = { ids.map { workManager.getWorkInfoById(it).get()!!.state } }
        idleUntil { states().all { it.isFinished } }
        return states()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    @Config(qualifiers = "ko")
    fun rankingWorkerShowsTheTopTenInTheDeviceLanguage() {
        // Creating the widget makes the shadow call onUpdate, which is what enqueues the worker
        // run below.
        val id = shadowOf(manager).createWidget(RankingWidget::class.java, R.layout.ranking_widget)

        // Compared as a set, so any number of runs passes as long as every one succeeded.
        assertEquals(setOf(WorkInfo.State.SUCCEEDED), runEnqueued(RankingUpdateWorker::class.java).toSet())
        val view = shadowOf(manager).getViewFor(id)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ranking_list).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.status_text).visibility)
        assertEquals(listOf("1.", "하은", "Starlit"), listOf(text(view, R.id.rank_1), text(view, R.id.name_1), text(view, R.id.group_1)))
        assertEquals(listOf("10.", "민서", "Moonrise"), listOf(text(view, R.id.rank_10), text(view, R.id.name_10), text(view, R.id.group_10)))
    }

    @Test
    fun onUpdateEnqueuesAtMostOnceIn30Minutes() {
        val id = shadowOf(manager).createWidget(RankingWidget::class.java, R.layout.ranking_widget)
        // createWidget already triggered one onUpdate, so this second call inside the window must
        // not add work: the count stays 1.
        RankingWidget().onUpdate(context, manager, intArrayOf(id))
        assertEquals(1, oneTimeWork(RankingUpdateWorker::class.java).size)

        // Backdating lastUpdateTime by 31 minutes puts it past the 30-minute window, so the next
        // onUpdate enqueues again and the count becomes 2.
        context.getSharedPreferences("com.talrofen.kdol_flutter.WidgetPrefs", Context.MODE_PRIVATE).edit()
            .putLong("lastUpdateTime", System.currentTimeMillis() - 31 * 60 * 1000).commit()
        RankingWidget().onUpdate(context, manager, intArrayOf(id))
        assertEquals(2, oneTimeWork(RankingUpdateWorker::class.java).size)
    }

    @Test
    fun enabledWidgetsAreRefreshedEvery30Minutes() {
        RankingWidget().onEnabled(context)
        MyBestWidget().onEnabled(context)
        for (worker in listOf(RankingUpdateWorker::class.java, MyBestWorker::class.java)) {
            // single fails if either widget scheduled its periodic work twice; 30 × 60 × 1000 =
            // 1,800,000 ms.
            val periodic = workManager.getWorkInfosByTag(worker.name).get().single { it.periodicityInfo != null }
            assertEquals(30 * 60 * 1000L, periodic.periodicityInfo!!.repeatIntervalMillis)
        }
    }

    @Test
    fun refreshInPowerSaveModeShowsTheMessageAndFetchesNothing() {
        val id = shadowOf(manager).createWidget(RankingWidget::class.java, R.layout.ranking_widget)
        // Runs the work queued at widget creation first, so any ENQUEUED item found afterwards
        // could only come from the refresh.
        runEnqueued(RankingUpdateWorker::class.java)
        shadowOf(context.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)

        RankingWidget().onReceive(context, Intent("com.talrofen.kdol_flutter.ACTION_REFRESH"))

        val view = shadowOf(manager).getViewFor(id)
        assertEquals(View.GONE, view.findViewById<View>(R.id.ranking_list).visibility)
        assertEquals(context.getString(R.string.widget_power_save_message), text(view, R.id.status_text))
        assertTrue(oneTimeWork(RankingUpdateWorker::class.java).none { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun pickedIdolIsStoredAndTheMyBestRunBindsTheWidget() {
        val id = shadowOf(manager).createWidget(MyBestWidget::class.java, R.layout.my_best_widget)
        // Without a stored idol the run leaves the widget unbound, so the settings button has no
        // click listener yet.
        runEnqueued(MyBestWorker::class.java) // no idol chosen yet: the widget is left as it is
        assertFalse(shadowOf(manager).getViewFor(id).findViewById<View>(R.id.settings_button).hasOnClickListeners())

        val intent = Intent(context, IdolListActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val activity = Robolectric.buildActivity(IdolListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) as ListView }
        // The adapter appears only after the idol list arrives from the server, on another thread.
        idleUntil { list.adapter != null }
        assertEquals("Jiho (Blue Tide)", list.adapter.getItem(2))
        list.performItemClick(null, 2, 0)

        // Clicking row 2 stores idol id 3 under a preference file keyed by the widget id.
        assertEquals(3, context.getSharedPreferences("MyBestIdol_$id", Context.MODE_PRIVATE).getInt("idol_id", -1))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Only the run enqueued by the pick is still ENQUEUED; the earlier run has already
        // finished and is skipped.
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), runEnqueued(MyBestWorker::class.java))
        assertTrue(shadowOf(manager).getViewFor(id).findViewById<View>(R.id.settings_button).hasOnClickListeners())
    }

    @Test
    fun failedMyBestFetchFailsTheRunAndLeavesTheWidget() {
        val id = shadowOf(manager).createWidget(MyBestWidget::class.java, R.layout.my_best_widget)
        // Stores an idol id whose fetch fails, so the run ends FAILED and the widget keeps its
        // unbound view.
        context.getSharedPreferences("MyBestIdol_$id", Context.MODE_PRIVATE).edit().putInt("idol_id", 999).commit()

        assertEquals(listOf(WorkInfo.State.FAILED), runEnqueued(MyBestWorker::class.java))
        assertFalse(shadowOf(manager).getViewFor(id).findViewById<View>(R.id.settings_button).hasOnClickListeners())
    }
}
