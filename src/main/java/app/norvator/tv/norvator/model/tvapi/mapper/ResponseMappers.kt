/*
 * Turns TV API responses into app models, mostly through stateless Mapper objects plus two
 * functions for recordings. Missing values get defaults: empty lists, "" strings, false, a refresh
 * of 0 and the Regular render type. Timestamp strings pass through timeInMillis, and a null one is
 * parsed as "". Some mappers return their input list unchanged, while images are copied into a new
 * list.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.player.Blackout
import app.norvator.tv.norvator.model.player.BlackoutInterval
import app.norvator.tv.norvator.model.player.BlackoutResponse
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.NorvatorError
import app.norvator.tv.norvator.model.tvapi.QueryParams
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortRecordingResponse
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.model.tvapi.response.MemberResponse
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordingsResponse
import app.norvator.tv.norvator.model.tvapi.response.QueryParamsResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortBookmarkResponse

/** Images arrive in their model form; a missing list gives an empty one. */
object AssetImageMapper : Mapper<List<AssetImage>?, ArrayList<AssetImage>> {
    /**
     * Copies into a new ArrayList, so callers can change it without touching the response list;
     * null gives an empty list.
     */
    override fun map(source: List<AssetImage>?): ArrayList<AssetImage> = ArrayList(source.orEmpty())
}

/** Deals arrive in their model form. */
object AssetDealMapper : Mapper<List<AssetDeal>, List<AssetDeal>> {
    /**
     * Returns the same list instance.
     */
    override fun map(source: List<AssetDeal>): List<AssetDeal> = source
}

/** A missing or unknown render type is Regular. */
object RenderTypeMapper : Mapper<String?, RenderType> {
    /**
     * Compares enum names ignoring case, so "REGULAR", "regular" and null all give Regular; the
     * first match wins.
     */
    override fun map(source: String?): RenderType =
        RenderType.values().firstOrNull { it.name.equals(source, ignoreCase = true) } ?: RenderType.Regular
}

object QueryParamsMapper : Mapper<QueryParamsResponse, QueryParams> {
    /**
     * Copies sort, limit and group across unchanged.
     */
    override fun map(source: QueryParamsResponse): QueryParams = QueryParams(source.sort, source.limit, source.group)
}

/** The error level is read from the level name ("error", "fatal", ...); an unknown one gives null. */
object ErrorMapper : Mapper<GenericErrorResponse, NorvatorError> {
    /**
     * userCode and message become "" when missing, while label, labelParams and solution pass
     * through as they are. The level compares ignoring case, so "FATAL" gives FATAL, and a null or
     * unmatched level gives a null errorLevel.
     */
    override fun map(source: GenericErrorResponse): NorvatorError = NorvatorError(
        userCode = source.userCode.orEmpty(),
        message = source.message.orEmpty(),
        label = source.label,
        labelParams = source.labelParams,
        errorLevel = ErrorLevel.values().firstOrNull { it.value.equals(source.level, ignoreCase = true) },
        solution = source.solution
    )
}

/** Interval times are ISO-8601 UTC timestamps; they become milliseconds. */
object BlackoutsMapper : Mapper<BlackoutResponse, Blackout> {
    /**
     * A missing refresh becomes 0 and a missing interval list becomes empty.
     */
    override fun map(source: BlackoutResponse): Blackout = Blackout(
        refresh = source.refresh ?: 0,
        intervals = source.intervals.orEmpty().map {
            // A null start or end is parsed as "".
            BlackoutInterval(start = it.start.orEmpty().timeInMillis(), end = it.end.orEmpty().timeInMillis(), label = it.label)
        }
    )
}

object AssetOwnerMapper : Mapper<List<AssetOwner>, List<AssetOwner>> {
    /**
     * Returns the same list instance.
     */
    override fun map(source: List<AssetOwner>): List<AssetOwner> = source
}

object BookmarkMapper : Mapper<ShortBookmarkResponse, List<ShortBookmark>> {
    /**
     * Returns the response's bookmarks list itself.
     */
    override fun map(source: ShortBookmarkResponse): List<ShortBookmark> = source.bookmarks
}

/** A member without a label, kids flag or icon gets "", false and an empty icon URL. */
object MembersMapper : Mapper<MemberResponse, Member> {
    /**
     * id passes through unchanged; a missing name also becomes "".
     */
    override fun map(source: MemberResponse): Member = Member(
        source.id,
        source.name ?: "",
        source.label ?: "",
        source.kids ?: false,
        MemberIcon(source.icon ?: "")
    )

    /**
     * Maps each element with the single-member map and keeps the order.
     */
    fun map(source: List<MemberResponse>): List<Member> = source.map { map(it) }
}

object MemberIconMapper : Mapper<List<String>, List<MemberIcon>> {
    /**
     * Wraps each string in a MemberIcon and keeps the order.
     */
    override fun map(source: List<String>): List<MemberIcon> = source.map { MemberIcon(it) }
}

/** Recording start and end are ISO-8601 UTC timestamps; they become milliseconds. */
fun getShortRecording(response: ShortRecordingResponse): ShortRecording = ShortRecording(
    id = response.id,
    channelId = response.channelId,
    start = response.start.orEmpty().timeInMillis(),
    end = response.end.orEmpty().timeInMillis()
)

/**
 * Maps each recording through getShortRecording; scheduledSeries and both durations are copied
 * unchanged.
 */
fun getNpvrRecordings(response: NpvrRecordingsResponse): NpvrRecordings = NpvrRecordings(
    recordings = response.recordings.map { getShortRecording(it) },
    scheduledSeries = response.scheduledSeries,
    usedDuration = response.usedDuration,
    maxDuration = response.maxDuration
)
