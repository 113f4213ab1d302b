/*
 * Supplies AppUrlBuilder from AppModule.provideAccountHelper, given UserPreferences and a
 * UserDataProvider. get() resolves helperProvider and then userDataProvider and passes both
 * through the static provideUserAccount, which turns a null result into a NullPointerException.
 */
package app.di3;

import app.prefs2.UserPreferences;
import app.norvator.tv.norvator.model.account.UserDataProvider;
import app.ui.AppUrlBuilder;

public final class UserAccountFactory implements javax.inject.Provider<AppUrlBuilder> {
    private final AppModule module;

    /**
     * Yields UserPreferences; the value reaches the module as its first argument.
     */
    private final javax.inject.Provider<UserPreferences> helperProvider;

    /**
     * UserDataProvider is the type that UserDataFactory in this package supplies.
     */
    private final javax.inject.Provider<UserDataProvider> userDataProvider;

    public UserAccountFactory(AppModule module,
            javax.inject.Provider<UserPreferences> helperProvider,
            javax.inject.Provider<UserDataProvider> userDataProvider) {
        this.module = module;
        this.helperProvider = helperProvider;
        this.userDataProvider = userDataProvider;
    }

    public static UserAccountFactory create(AppModule module,
            javax.inject.Provider<UserPreferences> helperProvider,
            javax.inject.Provider<UserDataProvider> userDataProvider) {
        return new UserAccountFactory(module, helperProvider, userDataProvider);
    }

    public static AppUrlBuilder provideUserAccount(AppModule instance, UserPreferences helper,
            UserDataProvider userData) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideAccountHelper(helper, userData));
    }

    @Override
    public AppUrlBuilder get() {
        return provideUserAccount(module, helperProvider.get(), userDataProvider.get());
    }
}
