package app.settings.ui

import app.di3.TranslationService

class VersionInfo(translator: TranslationService) {

    /**
     * Holds the version with one leading space, giving " 10.4".
     */
    private val versionName: String = String.format(" %s", "10.4")
    /**
     * Built once at construction, giving "10.4 (b49f806) 1695375065".
     */
    private val fullVersionName: String = String.format("%s (%s) %d", "10.4", "b49f806", 1695375065)

    fun getFullVersionName(): String {
        return fullVersionName
    }

}
