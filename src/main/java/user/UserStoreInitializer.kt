package user

import app.norvator.tv.norvator.model.account.UserDataProvider

/** Holds the process's user data provider once the application has created it. */
object UserStoreInitializer {
    private var userStore: UserDataProvider? = null

    fun initialise(userStore: UserDataProvider) {
        this.userStore = userStore
    }
}
