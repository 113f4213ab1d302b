/*
 * Keeps the member list for the TV API. Reads are served from an in-memory cache with an expiry.
 * Add, update and delete call the server first, then patch the cached list so later reads match
 * without a fetch. One mutex guards every write to the cache. getMembers holds it for its whole
 * fetch, so edits finishing meanwhile wait and patch the freshly stored list. A members
 * invalidation event expires the cache, so the next read fetches.
 */
package app.di3

import app.base2.NetworkResultMapper
import app.cache.CacheInvalidator
import app.di.prefs.RestApiFactory
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.mapper.MemberIconMapper
import app.norvator.tv.norvator.model.tvapi.mapper.MembersMapper
import com.google.gson.JsonObject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MembersRepository(
    val webRequest: RestApiFactory,
    val sharedPrefs: UserPreferences,
    cacheCleaner: CacheInvalidator
) : MembersApi {

    /**
     * Kotlin's Mutex is not reentrant, so no code inside a withLock block here may lock it again.
     */
    private val mutex = Mutex()

    private var membersCache: Expirable<List<Member>> = Expirable()

    init {
        // Binds this instance's clear to member invalidations.
        cacheCleaner.addListener(CacheType.Members, ::clear)
    }

    fun clear() {
        membersCache.expireNow()
    }

    override suspend fun deleteMember(id: String): Result<Boolean> = NetworkResultMapper.safeApiCall {
        webRequest.tvApiRestApi.deleteMember(id)
        // Runs only if the delete call returned without throwing; otherwise the cache stays
        // unchanged.
        mutex.withLock { membersCache = membersCache.mutate { it.filter { it.id != id } } }
        true
    }


    override suspend fun updateMember(member: Member): Result<Member> = NetworkResultMapper.safeApiCall {
        JsonObject().apply {
            addProperty("name", member.name)
            addProperty("kids", member.kids)
            addProperty("icon", member.icon.url)
        }.let {
            val updatedMember = MembersMapper.map(webRequest.tvApiRestApi.updateMember(member.id, it))
            mutex.withLock { membersCache = membersCache.mutate { it.map { if (it.id == member.id) updatedMember else it } } }
            updatedMember
        }
    }

    // Serves the cached members while they are valid, otherwise fetches and caches them.
    override suspend fun getMembers(): Result<List<Member>> = mutex.withLock {
        // A null or empty cached value counts as a miss, so an account with no members fetches on
        // every call.
        membersCache.value.takeIf { !it.isNullOrEmpty() }?.let { NetworkResultMapper.run { it.toSuccessResult() } } ?: NetworkResultMapper.safeApiCall {
            val response = webRequest.tvApiRestApi.getMembers()
            // Each fetch also stores the server's member limit.
            sharedPrefs.setMaxMembers(response.maxMembers)
            // The cache lifetime is read from preferences on each fetch, so a changed duration
            // applies from the next fetch.
            MembersMapper.map(response.members).apply { membersCache = expireIn(this, sharedPrefs.getMembersCacheDuration()) }
        }
    }

    /**
     * Icons are not cached; every call goes to the server.
     */
    override suspend fun getMemberIcons(): Result<List<MemberIcon>> = NetworkResultMapper.safeApiCall {
        MemberIconMapper.map(webRequest.tvApiRestApi.getMemberIcons().icons)
    }

    override suspend fun addMember(member: Member): Result<Member> = NetworkResultMapper.safeApiCall {
        JsonObject().apply {
            addProperty("name", member.name)
            addProperty("kids", member.kids)
            addProperty("icon", member.icon.url)
        }.let {
            val addedMember = MembersMapper.map(webRequest.tvApiRestApi.createMember(it))
            // The new member is appended to the cache so the next getMembers needs no fetch; a fetch
            // that ended first may hold it already.
            mutex.withLock { membersCache = membersCache.mutate { list -> list.filter { it.id != addedMember.id } + addedMember } }
            addedMember
        }
    }
}
