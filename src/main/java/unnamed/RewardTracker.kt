/*
 * Builds one script call per report and hands it to ScriptRunner to run on the main thread.
 * completed and shown behave identically, both using the current page.
 */
package unnamed

import com.talrofen.kdol_flutter.util.AppState
import com.talrofen.kdol_flutter.util.ScriptRunner
import org.json.JSONObject

/**
 * Tells the page the result of the reward ad that the current page asked for (AppState.pageIndex): page 1 asked
 * through kdol_web_to_app_ad_1, 2 through _ad_1_mul, 3 through _ad_1_mul3, 4 through _ad_1_mul4; the answer goes to
 * the page's kdol_app_<same name>(result, title), as the login bridges answer kdol_app_login_<name>(1).
 */
object RewardTracker {
    private val pageBridges = mapOf(1 to "ad_1", 2 to "ad_1_mul", 3 to "ad_1_mul3", 4 to "ad_1_mul4")

    fun completed(result: String) = report(AppState.pageIndex, result)

    fun shown(result: String) = report(AppState.pageIndex, result)

    internal fun report(page: Int, result: String) {
        // A page with no bridge, such as 0 or 5, reports nothing.
        val bridge = pageBridges[page] ?: return
        // The result is inserted as script text unquoted, while the title is JSON-quoted: page 2,
        // result 1 and title Home give kdol_app_ad_1_mul(1, "Home").
        ScriptRunner.evaluateOnMainThread("kdol_app_$bridge($result, ${JSONObject.quote(AppState.pageTitle)})")
    }
}
