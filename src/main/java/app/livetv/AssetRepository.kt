package app.livetv

import app.base2.AssetBaseRepository
import app.di3.PermissionChecker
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
) : AssetBaseRepository(removedMemberUseCase, translator, permissionManager, sharedPrefs) {

	/**
	 * A null id is forwarded unchanged to singleAsset. The result is whatever getData yields from
	 * the response, possibly null.
	 */
	suspend fun fetchAsset(id: String?): ShortAsset? {
		return transaction.singleAsset(id).getData()
	}
}
