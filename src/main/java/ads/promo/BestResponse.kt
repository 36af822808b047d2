package ads.promo

/**
 * fetchBestRequest's answer (the chosen idol's record). MyBestWidget.bindSettingsIntent takes it
 * but reads none of its fields, so none are declared.
 */
class BestResponse
