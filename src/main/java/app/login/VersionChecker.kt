package app.login

import app.di3.AppComponent

class VersionChecker(private val dp: AppComponent) {

    /**
     * Compares the given version code with the saved version code.
     * Returns true when the saved one is greater.
     */
    fun isNewerThan(versionCode: Int): Boolean {
        val savedVersionsCode = dp.sharedPrefs.getSavedVersionCode()
        // Strictly greater: with saved code 12, an argument of 11 gives true and 12 gives false.
        return savedVersionsCode > versionCode
    }
}
