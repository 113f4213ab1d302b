/*
 * Supplies a FlavorConfig as the default FeatureConfig, and reports whether a given config enables
 * parental control.
 */
package app.prefs2

import app.config.FeatureConfig
import app.flavor.FlavorConfig

class FlavorProvider {

    fun createDefaultFlavor() : FeatureConfig {
        return FlavorConfig()
    }

    fun isEnabled(flavorConstants: FeatureConfig): Boolean {
        return flavorConstants.isParentalControlEnabled
    }

    companion object
}
