package app.settings.ui

// Keeps the flag and ignores the combined text value.
class FlagCombiner : suspend (Boolean, String) -> Boolean {
    /**
     * A change in the text value alone never changes the result.
     */
    override suspend fun invoke(enableDimming: Boolean, unit: String) = enableDimming
}
