/*
 * Applies every user model emission to the fragment until the flow ends.
 */
package app.settings.ui

import app.norvator.tv.norvator.model.user.UserModel
import kotlinx.coroutines.flow.Flow

suspend fun UserModelJob(
    userModel: Flow<UserModel?>,
    fragment: TvApiSettingsFragment,
) = userModel.collect(UserModelCollector(fragment))
