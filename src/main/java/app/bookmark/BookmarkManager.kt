/*
 * Keeps an expiring in-memory copy of the user's bookmark list and adds or removes bookmarks for
 * assets through the TV API. A status request answers from the cached list while it is still
 * valid, and otherwise refetches through the serialized getter. toggleBookmark uses that status to
 * choose between adding and removing. After a successful change the list is refetched and a
 * BOOKMARK event is emitted on the shared flow. Server errors that carry a user code are logged,
 * tracked against the page id and sent over the notification socket, while other failures only
 * print their stack trace.
 */
package app.bookmark

import app.actions.AnalyticsTracker
import android.util.Log
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.cache.CacheInvalidator
import kotlinx.coroutines.flow.MutableSharedFlow
import app.messagequeue.NotificationSocket
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import app.prefs2.UserPreferences
import app.prefs2.seriesAssetId
import app.norvator.tv.norvator.model.tvapi.getData
import app.di3.TranslationService
import app.tvapi.TvApi
import app.ui.AppComponentHolder
import app.ui.MutexedCall

class BookmarkManager(
    private val sharedPrefs: UserPreferences,
    private val transaction: TvApi,
    private val translator: TranslationService,
    private val deletableEvent: MutableSharedFlow<DeletableType>,
    private val scope: CoroutineScope,
    private val messageQueue: NotificationSocket,
    cacheCleaner: CacheInvalidator
) {

    init {
        // Registering in init means any invalidation of the bookmarks cache expires the stored
        // list, so the next status or list request goes back to the API.
        cacheCleaner.addListener(CacheType.Bookmarks, ::clear)
    }

    /**
     * Callers read value and treat null as having no usable list, which happens before the first
     * fetch and after expiry or clear; in that case they fetch again.
     */
    private var bookmarks: Expirable<List<ShortBookmark>> = Expirable()

    // Serializes bookmark fetches and caches each fetched list until it expires.
    private val bookmarksGetter = MutexedCall(
        { transaction.getBookmarks() },
        { it.getData()?.let { data -> bookmarks = data.expireIn(sharedPrefs.getExpiryDuration()) } })

    suspend fun getBookmarkStatus(shortAsset: ShortAsset, pageId: String): BookmarkResponse {
        // A cached bookmark matches either the asset id or its series id, so an episode counts as
        // bookmarked when its series is. For example, asset "e1" in series "s1" with a cached
        // bookmark "s1" gives IS_ALREADY_ADDED.
        val bookmarks = this.bookmarks.value?.let { bookmarks ->
            val alreadyContainsBookmark = bookmarks.any { bookmark ->
                bookmark.id == shortAsset.id || bookmark.id == shortAsset.seriesAssetId
            }
            val bookmarkStatus = when (alreadyContainsBookmark) {
                true -> BookmarkAction.IS_ALREADY_ADDED
                false -> BookmarkAction.IS_NOT_ADDED_YET
            }
            BookmarkResponse(bookmarkStatus)
        }
        // On a cache miss, fresh data is checked against a single id: the series id when present,
        // otherwise the asset id. The cached path above accepts either id.
        return bookmarks ?: shortAsset.seriesAssetId.let { seriesId ->
            val bookmarkAssetId = if (seriesId == null) {
                shortAsset.id
            } else {
                seriesId
            }
            checkBookmarkStatus(bookmarkAssetId, pageId)
        }
    }

    fun clear() {
        bookmarks.expireNow()
    }

    /**
     * Falls back to an empty list when the fetch yields no data, so a caller sees the same result
     * as a user with no bookmarks.
     */
    suspend fun getBookmarks(): List<ShortBookmark> {
        return bookmarks.value
            ?: bookmarksGetter.runSerialized().getData()
            ?: emptyList()
    }

    suspend fun toggleBookmark(shortAsset: ShortAsset, pageId: String): BookmarkResponse {
        val bookmarkStatus = getBookmarkStatus(shortAsset, pageId)
        // Any status other than IS_ALREADY_ADDED leads to an add attempt, including ERROR from a
        // failed lookup.
        return when (bookmarkStatus.bookmarkAction != BookmarkAction.IS_ALREADY_ADDED) {
            // Bookmarks are stored under the series id when the asset has one, so toggling an
            // episode bookmarks its whole series.
            true -> addBookmark(shortAsset.seriesAssetId ?: shortAsset.id, pageId)
            false -> removeBookmark(shortAsset, pageId)
        }
    }

    private suspend fun addBookmark(shortAssetId: String, pageId: String): BookmarkResponse {
        return when (val result = transaction.addBookmarks(listOf(shortAssetId))) {
            is SuccessResult -> {
                // The refetch refreshes the cached list so the next status check sees the new
                // bookmark. Its response is discarded, so a failure there is reported but still
                // leaves the result as ADDED.
                checkBookmarkStatus(shortAssetId, pageId)
                notifyDeletable()
                BookmarkResponse(
                    BookmarkAction.ADDED,
                    translator.translate("sg.ui.notification.bookmark.added")
                )
            }
            is ErrorResult -> {
                result.throwable.printStackTrace()
                BookmarkResponse(
                    BookmarkAction.ERROR,
                    "Error while setting new bookmark."
                )
            }
            is NorvatorErrorResult -> {
                val error = getErrorText(result)
                Log.e(TAG, error)
                reportError(result, pageId)
                BookmarkResponse(BookmarkAction.ERROR, error)
            }
        }
    }

    private suspend fun removeBookmark(shortAsset: ShortAsset, pageId: String): BookmarkResponse {
        return when (val result = transaction.removeBookmarks(listOf(shortAsset.seriesAssetId ?: shortAsset.id))) {
            is SuccessResult -> {
                // This checks the asset's own id rather than the series id. The response is
                // discarded, and the call serves mainly to refresh the cached list.
                checkBookmarkStatus(shortAsset.id, pageId)
                notifyDeletable()
                BookmarkResponse(
                    BookmarkAction.REMOVED,
                    translator.translate("sg.ui.notification.bookmark.removed")
                )
            }
            is ErrorResult -> {
                result.throwable.printStackTrace()
                BookmarkResponse(
                    BookmarkAction.ERROR,
                    "Error while removing the bookmark."
                )
            }
            is NorvatorErrorResult -> {
                val error = getErrorText(result)
                Log.e(TAG, error)
                reportError(result, pageId)
                BookmarkResponse(BookmarkAction.ERROR, error)
            }
        }
    }

    private fun notifyDeletable() {
        // Emitting in a launched coroutine lets add and remove return without waiting for the
        // flow's subscribers.
        scope.launch {
            deletableEvent.emit(DeletableType.BOOKMARK)
        }
    }

    private fun getErrorReporter(): AnalyticsTracker {
        return AppComponentHolder.getApiComponent()
    }

    /**
     * Looks up translated text for the error's label and user code, and falls back to the raw
     * server message when the translator yields nothing.
     */
    private fun <T> getErrorText(errorResult: NorvatorErrorResult<T>): String {
        return translator.translateWithErrorCodeOrElse(
            errorResult.error.label.orEmpty(),
            errorResult.error.userCode,
            emptyArray()
        ) {
            errorResult.error.message
        } ?: errorResult.error.message
    }

    /**
     * Each server error is reported twice: once as a page error to analytics, and once as an
     * API-context error over the notification socket, with the label translated when present.
     */
    private fun reportError(result: NorvatorErrorResult<*>, pageId: String) {
        getErrorReporter().trackPageError(pageId, result.error.userCode, result.error.message)
        messageQueue.sendError(
            result.error.userCode,
            result.error.message,
            result.error.label?.let { label -> translator.translate(label) },
            MessageQueryContext.API,
            result.error.errorLevel
        )
    }

    /**
     * Shares the mutex with getBookmarks, so concurrent fetches are serialized. On success it
     * stores the list with a fresh expiry and then tests only an exact id match.
     */
    private suspend fun checkBookmarkStatus(shortAssetId: String, pageId: String): BookmarkResponse {
        return when (val result = bookmarksGetter.runSerialized()) {
            is SuccessResult -> {
                val data = result.data
                bookmarks = data.expireIn(sharedPrefs.getExpiryDuration())
                val alreadyContainsBookmark = data.any { item ->
                    item.id == shortAssetId
                }
                val bookmarkStatus = when (alreadyContainsBookmark) {
                    true -> BookmarkAction.IS_ALREADY_ADDED
                    false -> BookmarkAction.IS_NOT_ADDED_YET
                }
                BookmarkResponse(bookmarkStatus)
            }
            is ErrorResult -> {
                result.throwable.printStackTrace()
                BookmarkResponse(BookmarkAction.ERROR)
            }
            is NorvatorErrorResult -> {
                val error = getErrorText(result)
                Log.e(TAG, error)
                reportError(result, pageId)
                BookmarkResponse(BookmarkAction.ERROR, error)
            }
        }
    }

    companion object {
        private const val TAG = "BookmarkManager"
    }
}
