package ads.promo

/**
 * One idol of fetchItems' answer; Gson fills the fields from the JSON keys of the same names.
 */
data class IdolItem(
    val idol_id: Int,
    val name: String,
    val group: String,
)
