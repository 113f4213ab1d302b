/*
 * Keeps the user's favourite asset ids in a time-limited cache and publishes them through a state
 * flow, which holds null until the first load succeeds. Reads use the cached value when one is
 * present and otherwise go to the network. Updates go to the server first; on success they either
 * patch the cached list or reload it.
 */
package app.favourites

import app.norvator.tv.norvator.ds.models.favourite.FavouriteUpdate
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.getData
import app.base2.NetworkResultMapper
import app.cache.CacheInvalidator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.prefs2.UserPreferences
import app.tvapi.TvApi
import app.ui.MutexedCall

class FavouritesRepository(
    private val transaction: TvApi,
    private val sharedPrefs: UserPreferences,
    cacheCleaner: CacheInvalidator
) {
    companion object {
    }

    init {
        cacheCleaner.addListener(CacheType.Favourites, ::clear)
    }

    private var cache: Expirable<List<String>> = Expirable()

    private val _favourites = MutableStateFlow<List<String>?>(null)

    val favourites: Flow<List<String>?> = _favourites.asStateFlow()

    /**
     * On a response with data, restarts the cache with the duration from preferences and emits the
     * list; a response without data changes neither.
     */
    private val favouritesGetter = MutexedCall(transaction::getFavouriteIds) {
        it.getData()?.apply {
            cache = expireIn(sharedPrefs.getFavouritesCacheDuration())
            _favourites.emit(this)
        }
    }

    fun clear() {
        cache.expireNow()
    }

    suspend fun fetchFavourites(): Result<List<String>> {
        return cache.value?.let { with(NetworkResultMapper) { it.toSuccessResult() } } ?: favouritesGetter.runSerialized()
    }

    suspend fun setFavourite(isFavourite: Boolean, id: String): Result<Any> {
        val result = transaction.updateFavourite(
            FavouriteUpdate(
                assetsToAdd = if (isFavourite) listOf(id) else null,
                assetsToRemove = if (isFavourite) null else listOf(id)
            )
        )
        if (result.getData() != null) {
            // An expired cache is reloaded rather than patched; the reload's result is dropped,
            // and this method still returns the update result.
            if (cache.hasExpired) {
                fetchFavourites()
            } else {
                // Example: with [a, b] cached, adding c gives [a, b, c], and removing b gives [a].
                cache = cache.mutate { list ->
                    if (isFavourite) {
                        list.plus(id)
                    } else {
                        list.minus(id)
                    }
                }
                _favourites.emit(cache.value)
            }
        }
        return result
    }
}
