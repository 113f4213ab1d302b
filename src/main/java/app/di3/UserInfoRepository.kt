/*
 * Joins the entitlements flow with the user id read from preferences into a UserInfoModel flow; a
 * null entitlements value yields null products and offers.
 */
package app.di3

import app.controllers.MsqEntitlementsRepository
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.UserInfoModel
import kotlinx.coroutines.flow.combine

class UserInfoRepository(
    entitlementsController: MsqEntitlementsRepository,
    sharedPrefs: UserPreferences
) {
    /**
     * Created once, so all callers share one Flow.
     */
    private val userInfoFlow by lazy {
        entitlementsController.entitlements
            .combine(sharedPrefs.subscribe { getUserId() }) { info, userId ->
                UserInfoModel(info?.products, info?.offers, userId)
            }
    }

    fun getUserInfo() = userInfoFlow

}
