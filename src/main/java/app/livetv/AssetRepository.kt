package app.livetv

import app.base2.BaseViewModel
import permission.PermissionChecker
import app.di3.TranslationService
import app.member.MemberSelector
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getData
import app.tvapi.TvApi

/**
 * Fetches single assets over TvApi. The remaining dependencies are only handed to
 * AssetBaseRepository.
 */
internal class AssetRepository(
	private val transaction: TvApi,
	removedMemberUseCase: MemberSelector,
	translator: TranslationService,
	permissionManager: PermissionChecker,
	sharedPrefs: UserPreferences,
) : BaseViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs) {

	/**
	 * A null id gives null without a request. The result is whatever getData yields from the
	 * response, possibly null.
	 */
	suspend fun fetchAsset(id: String?): ShortAsset? {
		return id?.let { transaction.singleAsset(it).getData() }
	}
}
