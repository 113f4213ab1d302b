/*
 * Static setters that put a ConnectivityManager, UserPreferences and TranslationService into a
 * DownloadQualityView by writing its fields directly. Each setter touches one field and none needs
 * another to have run first.
 */
package app.download;

import android.net.ConnectivityManager;

import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView;

import javax.inject.Provider;

import app.prefs2.UserPreferences;

import app.di3.TranslationService;

public final class DownloadQualityInjector {
    private Provider<UserPreferences> sharedPrefsProvider;
    private Provider<TranslationService> translatorProvider;
    private Provider<ConnectivityManager> connectivityManagerProvider;

    public static void injectConnectivityManager(DownloadQualityView downloadQualityView, ConnectivityManager connectivityManager) {
        // No null check is made, so whatever is passed, null included, replaces the view's current
        // value. The view is in another package, so its field must stay public for this assignment
        // to compile.
        downloadQualityView.connectivityManager = connectivityManager;
    }

    public static void injectSharedPrefs(DownloadQualityView downloadQualityView, UserPreferences userPreferences) {
        downloadQualityView.sharedPrefs = userPreferences;
    }

    public static void injectTranslator(DownloadQualityView downloadQualityView, TranslationService translationService) {
        downloadQualityView.translator = translationService;
    }
}
