/*
 * Body of fetchBestRequest; Gson writes each property name, such as idol_id, unchanged.
 */
package ads.promo

data class MyBestRequest(
    val pid: String,
    val idol_id: Int,
    val locale: String,
    val code: String,
)
