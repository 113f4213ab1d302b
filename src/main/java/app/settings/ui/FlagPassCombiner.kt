package app.settings.ui

// Keeps the flag and ignores the combined text value.
class FlagPassCombiner : suspend (Boolean, String) -> Boolean {
    /**
     * Behaves exactly like FlagCombiner and returns the flag unchanged.
     */
    override suspend fun invoke(enableDimming: Boolean, unit: String) = enableDimming
}
