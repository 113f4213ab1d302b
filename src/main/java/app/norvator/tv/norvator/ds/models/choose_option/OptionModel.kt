package app.norvator.tv.norvator.ds.models.choose_option

import app.norvator.tv.norvator.model.settings.RestrictionType

/**
 * A mobile data quality option: its restriction type, the translation keys of its title and
 * description, the quality value (bandwidth limit) it stores, and whether it is the current one.
 */
sealed class OptionModel(
    val type: RestrictionType,
    val title: String,
    val desc: String,
) {
    abstract val quality: Int
    abstract val actual: Boolean

    data class OptionLow(override val quality: Int, override val actual: Boolean) :
        OptionModel(RestrictionType.LOW, "sg.ui.mobiledata.low.title", "sg.ui.mobiledata.low.desc")

    data class OptionAverage(override val quality: Int, override val actual: Boolean) :
        OptionModel(RestrictionType.AVERAGE, "sg.ui.mobiledata.average.title", "sg.ui.mobiledata.average.desc")

    data class OptionBetter(override val quality: Int, override val actual: Boolean) :
        OptionModel(RestrictionType.BETTER, "sg.ui.mobiledata.better.title", "sg.ui.mobiledata.better.desc")

    data class OptionBest(override val quality: Int, override val actual: Boolean) :
        OptionModel(RestrictionType.BEST, "sg.ui.mobiledata.best.title", "sg.ui.mobiledata.best.desc")
}
