package ads

/**
 * Passed to MyBestWidget.bindSettingsIntent, which takes it but does not read it; every caller
 * passes null.
 */
class Ticket
