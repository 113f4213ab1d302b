/*
 * Row kinds: plain Info text, or a consent row with an optional setting id.
 */
package app.consent

sealed class ConsentRow {
    data class Info(val text: String) : ConsentRow()
    data class DetailedRow(
        val consentId: String,
        val settingId: String?,
        val text: String,
        val status: String,
        ) : ConsentRow()
}
