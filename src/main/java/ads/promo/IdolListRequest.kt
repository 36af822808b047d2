/*
 * Immutable data class holding pid, locale and code strings, with generated equals, hashCode and
 * copy.
 */
package ads.promo

data class IdolListRequest(
    val pid: String,
    val locale: String,
    val code: String,
)
