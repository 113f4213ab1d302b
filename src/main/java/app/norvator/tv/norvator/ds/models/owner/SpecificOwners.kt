package app.norvator.tv.norvator.ds.models.owner

enum class SpecificOwners(val ownerName: String,
                          val packageName: String,
                          val requiresApiDeepLink:Boolean) {

    VOYO("voyo", "net.cme.voyo.ro", false),
    ANTENA("antena", "ro.antenaplay.app", false),
    VIAPLAY("viaplay", "com.viaplay.android", true);


    /**
     * Builds a market: URI from packageName, so it opens only where an app handles that scheme.
     */
    fun getStoreUrl(): String {
        return "market://details?id=$packageName"
    }
}
