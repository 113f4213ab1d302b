/*
 * Wraps a screen source key and maps it to the ad parameter string used for a banner; only the
 * splash source gets a splash parameter, picked by orientation.
 */
package app.norvator.tv.norvator.model

class AdType(var source:String = NONE){

    val TOP_BANNER = "MobileDevice.Top.Banner"
    val SMALL_BANNER = "MobileDevice.Small.Banner"
    val PORT_SPLASH_PARAMETER = "MobileDevice.Port.Splash.Banner"
    val LAND_SPLASH_PARAMETER = "MobileDevice.Land.Splash.Banner"

    companion object {

        const val HOME = "home"
        const val VOD_MOVIES = "movies"
        const val VOD_SERIES = "series"
        const val SPLASH = "splash"
        const val TV = "tv_"

        const val ASSETS = "assets"
        const val COLLECTIONS = "collections"
        const val TV_GUIDE = "guide"
        const val REPLAY = "replay"
        const val ONDEMAND = "ondemand"
        const val NONE = ""
    }

    /**
     * Compares only the source strings, since AdType does not override equals.
     */
    fun equal(adType:AdType) = source == adType.source

    /**
     * AdType(SPLASH).getParameter(true) gives the landscape splash parameter, while
     * AdType(HOME).getParameter() gives TOP_BANNER.
     */
    fun getParameter(isLand: Boolean = false) = if (source == SPLASH) (if (isLand) LAND_SPLASH_PARAMETER else PORT_SPLASH_PARAMETER) else TOP_BANNER

    fun isNormalSizeBanner(): Boolean {
        return source == NONE || getParameter() != SMALL_BANNER
    }

    /**
     * True for every source except SPLASH.
     */
    fun isNotFullScreenBanner() = source == NONE || source != SPLASH

    override fun toString() = source
}
