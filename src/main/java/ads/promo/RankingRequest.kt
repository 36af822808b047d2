/*
 * Body of fetchRanking; Gson sends its three properties as JSON fields by name.
 */
package ads.promo

data class RankingRequest(
    val pid: String,
    val locale: String,
    val code: String,
)
