package app.di3;

import app.prefs2.UserPreferences;
import app.norvator.tv.norvator.model.account.UserDataProvider;
import app.ui.AppUrlBuilder;

/**
 * AppUrlBuilder is built through provideAccountHelper. Despite its name, helperProvider supplies
 * UserPreferences.
 */
public final class UserAccountFactory implements gd.a_2<AppUrlBuilder> {
    private final AppModule module;

    private final gd.a_2<UserPreferences> helperProvider;

    private final gd.a_2<UserDataProvider> userDataProvider;

    public UserAccountFactory(AppModule module,
            gd.a_2<UserPreferences> helperProvider,
            gd.a_2<UserDataProvider> userDataProvider) {
        this.module = module;
        this.helperProvider = helperProvider;
        this.userDataProvider = userDataProvider;
    }

    public static UserAccountFactory create(AppModule module,
            gd.a_2<UserPreferences> helperProvider,
            gd.a_2<UserDataProvider> userDataProvider) {
        return new UserAccountFactory(module, helperProvider, userDataProvider);
    }

    /**
     * Both arguments go to the module unchanged and in the same order.
     */
    public static AppUrlBuilder provideUserAccount(AppModule instance, UserPreferences helper,
            UserDataProvider userData) {
        return xb.e_2.e(instance.provideAccountHelper(helper, userData));
    }

    @Override
    public AppUrlBuilder get() {
        return provideUserAccount(module, helperProvider.get(), userDataProvider.get());
    }
}
