package app.norvator.tv.norvator.model.tvapi.provision

/** The consent block of the provision: its texts and the options the user can allow. */
data class ConsentProperties(
    val label: String?,
    val textLabel: String?,
    val options: List<ConsentOption>
)

/**
 * One consent option. setting is the name of the user setting that stores the answer; an option
 * that is not optIn counts as allowed.
 */
data class ConsentOption(
    val id: String,
    val setting: String?,
    val label: String?,
    val textLabel: String?,
    val optIn: Boolean,
    val optOutConfirmLabel: String?
)

/** A consent option with the user's current answer. */
data class Consent(
    val option: ConsentOption,
    val isAllowed: Boolean
) {
    val id: String get() = option.id
    val setting: String? get() = option.setting
    val label: String? get() = option.label
    val textLabel: String? get() = option.textLabel
    val optIn: Boolean get() = option.optIn
    val optOutConfirmLabel: String? get() = option.optOutConfirmLabel
}

data class ConsentData(
    val label: String?,
    val textLabel: String?,
    val options: List<Consent>
)
