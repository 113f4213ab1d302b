package app.gdpr.settings

/**
 * Consent screen Data modal.
 *
 * @param id id of the consent
 * @param name consent name to show
 * @param isAllowed true if the user has allowed the consent
 * @param optIn tells if the consent is Opt in type
 * @param description description text associated with the consent
 * @param optOutConfirmLabel nn value indicates an opt out confirmation is required before submitting state
 */

data class GdprSettingModel(
    val id: String,
    val name: String,
    val isAllowed: Boolean,
    val description: String,
    val optIn: Boolean,
    val optOutConfirmLabel: String?
)
