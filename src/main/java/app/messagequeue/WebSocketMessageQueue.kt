/*
 * Maintains a websocket notification channel. It builds the connection URL from a token and a base
 * URL, tracks connection state, and holds back outgoing messages that fail validation so they can
 * be replayed later. Token and URL values pass through shared flows into a combine that sets the
 * request URL and calls urlLifecycle.active(). Failed messages go into a verification buffer. Each
 * time the connection opens, a flush merges that buffer into the main one, sorts by message time,
 * and replays entries in batches, stopping at an entry older than the last non-connected state.
 * Incoming messages are mapped by MessageMapper and can be filtered to the notifications of one
 * source, using the hand-written Flow and FlowCollector classes at the end.
 */
package app.messagequeue

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireAt
import app.norvator.tv.norvator.model.message_queue.MessageBufferModel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageDataQuery
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageType
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.message_queue.query.Params
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery
import app.norvator.tv.norvator.model.tvapi.message_queue.response.MessageMapper
import app.norvator.tv.norvator.model.tvapi.message_queue.response.MessageResponse
import app.norvator.tv.norvator.model.tvapi.message_queue.response.NotifyResponse
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import app.di.modules.Clock2
import app.lifecycle.ManualLifecycle
import app.ui.emitWhenExpired
import app.ui.freeTimeSchedule
import app.util.collections.BoundedDeque
import com.tinder.scarlet.State
import java.util.Comparator
import java.util.concurrent.TimeUnit
import kotlin.comparisons.compareValues
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * messageBuffer is a var because each flush replaces it with a sorted copy, while
 * verificationMessageBuffer stays the same object and is only cleared.
 */
class WebSocketMessageQueue(
    private val service: MessageService,
    private val dynamicUrlRequestFactory: UrlRequestFactory,
    private val urlLifecycle: ManualLifecycle,
    private val tokenLifecycle: ManualLifecycle,
    private val scope: CoroutineScope,
    private var messageBuffer: BoundedDeque<MessageBufferModel>,
    private val verificationMessageBuffer: BoundedDeque<MessageBufferModel>,
    private val timeProvider: Clock2
) : NotificationSocket {

    /**
     * When true, a message that fails validation while connected is dropped instead of being
     * buffered for retransmission; only setPaused sets it.
     */
    override var noRetransmission: Boolean = false
        private set

    /**
     * When true, sendMessage buffers nothing at all, connected or not; only setActive sets it.
     */
    override var noBuffering: Boolean = false
        private set

    /**
     * Neither flow has replay, so a value emitted while the combine in init is not yet collecting
     * is lost to it.
     */
    private val token = MutableSharedFlow<String>()
    private val baseUrl = MutableSharedFlow<String>()
    /**
     * Serialises flushes so two open events cannot iterate and replace messageBuffer at the same
     * time; the batch delay runs while the lock is held.
     */
    private val mutex = Mutex()

    private var tokenExpireJob: Job? by freeTimeSchedule()

    /**
     * True only while the service state is State.Connected. It starts as false and, being a
     * StateFlow, never repeats an equal value.
     */
    val isConnected = service.observeState()
        .connectedFlow()
        .stateIn(
            scope,
            SharingStarted.Eagerly,
            false
        )

    /**
     * Emits Unit for each true value of isConnected: on every change to connected, and once at
     * collection if already connected.
     */
    val connectionOpenEvent = isConnected
        .connectionOpenFlow()

    private val rawWebSocketMessageQuery = service.incomingMessages()

    val messages = service.incomingMessages()
        .messageMapFlow(MessageMapper)

    /**
     * Clock time of the most recent state that is not State.Connected, null until one is seen; the
     * flush compares retransmission times against it.
     */
    private val lastConnectionErrorTime = service.observeState()
        .errorTimeFlow(timeProvider)
        .stateIn(scope, SharingStarted.Eagerly, null)

    init {
        // combine waits until both flows have emitted, then reruns on each new distinct value of
        // either. Each run swaps every [TOKEN] in the base URL for the current token.
        token.distinctUntilChanged().combine(baseUrl.distinctUntilChanged()) { token, baseUrl ->
            dynamicUrlRequestFactory.setUrl(baseUrl.replace(TOKEN_PLACEHOLDER, token))
            urlLifecycle.active()
        }.launchIn(scope)

        // Every open event starts a flush; a flush that finds isConnected false returns without
        // touching the buffers.
        connectionOpenEvent.onEach {
            flushMessageBuffers()
        }.launchIn(scope)
    }

    /**
     * Replays entries by handing them back to sendMessage, so an entry that fails again is
     * re-buffered into verificationMessageBuffer with its retry count raised rather than lost.
     */
    private suspend fun flushMessageBuffers() = mutex.withLock {
        if (!isConnected.value) return@withLock
        var sentCount = 0
        // Verification entries join the main buffer first so both are replayed in one time-ordered
        // pass; clearing afterwards keeps them from being merged twice.
        messageBuffer.addAll(verificationMessageBuffer)
        verificationMessageBuffer.clear()

        // Ordered ascending by message timestamp through MessageTimeComparator, so the oldest
        // messages are replayed first.
        messageBuffer = messageBuffer
            .sortedCopy(MessageTimeComparator())
        // Cut-off example: an entry retransmitted at 100000 ms with the last error at 140000 ms
        // gives 130000 < 140000, so the flush stops there; with the error at 120000 ms the same
        // entry is sent.
        messageBuffer
            .iterator()
            .let { iterator ->
                if (!iterator.hasNext()) return@withLock
                // Each entry is removed before it is checked, so the entry that stops the flush is
                // dropped while later ones stay buffered. An entry with no retransmission time is
                // always sent; a missing error time counts as 0.
                iterator.next().also { iterator.remove() }.let { (maybeMessage, timestamp) ->
                    if (timestamp != null && timestamp + RETRANSMISSION_MESSAGE_LIFETIME < (lastConnectionErrorTime.value
                            ?: 0)
                    ) return@withLock // Stop retransmission of not-new "lost" messages.

                    // An entry whose message value is null is dropped without being sent or
                    // counted.
                    maybeMessage.value?.also {
                        sendMessage(it)
                        sentCount++
                    }
                }

                // Only send n messages in one short period of time.
                while (iterator.hasNext()) {
                    val nextItem = iterator.next().also { iterator.remove() }

                    // After each tenth send the loop waits two seconds before handling the next
                    // entry: at sentCount 10 it delays, sends 11 through 19 at once, then delays
                    // again at 20.
                    if (sentCount > 0 && sentCount % BATCH_SEND_COUNT == 0) {
                        delay(BATCH_SEND_DELAY)
                    }

                    nextItem.let { (maybeMessage, timestamp) ->
                        if (timestamp != null && timestamp + RETRANSMISSION_MESSAGE_LIFETIME < (lastConnectionErrorTime.value
                                ?: 0)
                        ) return@withLock // Stop retransmission of not-new "lost" messages.

                        maybeMessage.value?.also {
                            sendMessage(it)
                            sentCount++
                        }
                    }
                }
            }
    }

    /**
     * Stores a failed message for the next flush. A retransmission raises retryAttemptCount and
     * records now as its retransmission time. A message buffered while disconnected keeps its
     * count and gets no time, so the flush cut-off never stops at it.
     */
    private fun bufferVerificationMessage(
        message: WebSocketMessageQuery,
        retransmission: Boolean
    ) {
        // With MAX_ATTEMPT_COUNT 3, a message at count 2 is stored as 3, and its next failure is
        // not buffered.
        if (message.retryAttemptCount >= MAX_ATTEMPT_COUNT) return
        // The stored copy is given an expiry three minutes after now through expireAt.
        verificationMessageBuffer.addLast(
            MessageBufferModel(
                message
                    .copy(retryAttemptCount = message.retryAttemptCount + if (retransmission) 1 else 0)
                    .expireAt(timeProvider.now() + BUFFERED_MESSAGE_LIFETIME),
                if (retransmission) timeProvider.now() else null
            )
        )
    }

    /**
     * A non-null token is emitted into the URL pipeline before the token lifecycle is created. The
     * lifecycle is destroyed once the token expires, or at once when the token value is null.
     */
    override fun setToken(token: Expirable<String>) {
        val maybeToken = token.value

        if (maybeToken != null) {
            scope.launch {
                this@WebSocketMessageQueue.token.emit(maybeToken)
                tokenLifecycle.create()
            }

            tokenExpireJob = token
                .emitWhenExpired()
                .onEach { tokenLifecycle.destroy() }
                .launchIn(scope)
        } else {
            tokenLifecycle.destroy()
        }
    }

    override fun setActive(noBuffering: Boolean) {
        this.noBuffering = noBuffering
    }

    override fun setPaused(noRetransmission: Boolean) {
        this.noRetransmission = noRetransmission
    }

    /**
     * Buffers only when service.isMessageValid returns false and noBuffering is off. While
     * disconnected, the message is buffered with no retransmission time. While connected, it is
     * buffered as a retransmission unless noRetransmission is set, in which case it is dropped. A
     * valid message is never buffered.
     */
    override fun sendMessage(message: WebSocketMessageQuery) {
        val currentlyConnected = isConnected.value
        val failedToSend = !service.isMessageValid(message)
        if (!noBuffering) {
            when {
                (failedToSend && !currentlyConnected) -> bufferVerificationMessage(
                    message,
                    retransmission = false
                )
                (failedToSend && currentlyConnected && !noRetransmission) -> bufferVerificationMessage(
                    message,
                    retransmission = true
                )
            }
        }
    }

    /**
     * Only URLs matching WEB_SOCKET_REGEX reach baseUrl; any other URL is ignored, leaving the
     * current one in place.
     */
    override fun setUrl(url: String) {
        scope.launch {
            if (url.matches(WEB_SOCKET_REGEX)) {
                baseUrl.emit(url)
            }
        }
    }

    override fun sendRequest(message: WebSocketMessageQuery) = sendMessage(message)

    override fun sendWebSocketMessage(webSocketMessageQuery: WebSocketMessageQuery) =
        sendMessage(webSocketMessageQuery)

    /**
     * Returns incoming messages before MessageMapper is applied, unlike messages.
     */
    override fun observeMessages() = rawWebSocketMessageQuery

    override fun sendError(
        code: String?,
        message: String?,
        title: String?,
        context: MessageQueryContext?,
        errorLevel: ErrorLevel?,
        trace: String?,
        params: Params?,
        withPrefix: Boolean
    ) = sendMessage(
        WebSocketMessageQuery(
            type = MessageType.ERROR,
            data = MessageDataQuery(
                params = params,
                message = message,
                severity = errorLevel?.value,
                stacktrace = trace,
                clientCode = code.let {
                    // The prefix is added only when withPrefix is set and code is neither null nor
                    // the text null. For example, code 42 becomes A42, while null and the text
                    // null pass through unchanged.
                    when {
                        (!withPrefix || it == null || it == "null") -> it
                        else -> "$ERROR_CODE_PREFIX$it"
                    }
                },
                key = title,
                context = context?.type
            )
        )
    )

    /**
     * Keeps only NotifyResponse values whose notifySource equals the argument; the cast step after
     * it relies on that filter.
     */
    override fun observeNotifications(notifySource: NotifySource): Flow<NotifyResponse> = messages
        .notifyMapFlow(notifySource)
        .notifyResponseFilterFlow()

    companion object {
        // An entry whose retransmission time plus this span is earlier than the last non-connected
        // state ends the flush.
        private val RETRANSMISSION_MESSAGE_LIFETIME = TimeUnit.SECONDS.toMillis(30)
        private val BUFFERED_MESSAGE_LIFETIME = TimeUnit.MINUTES.toMillis(3)
        // Requires the wss scheme, at least one non-space character, then the literal [TOKEN]
        // placeholder, which the combine in init replaces with the token.
        private val WEB_SOCKET_REGEX = "wss://\\S+\\[TOKEN]\\S*".toRegex()
        private const val TOKEN_PLACEHOLDER = "[TOKEN]"
        private const val ERROR_CODE_PREFIX = "A"

        private const val BATCH_SEND_COUNT = 10
        private val BATCH_SEND_DELAY = TimeUnit.SECONDS.toMillis(2)
        private const val MAX_ATTEMPT_COUNT = 3
    }
}

//State
private class ConnectedCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<State> {
    /**
     * Every state other than State.Connected maps to false.
     */
    override suspend fun emit(value: State) = collector.emit(value is State.Connected)
}
private class ConnectedFlow(private val upstream: Flow<State>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        upstream.collect(ConnectedCollector(collector))
}
private fun Flow<State>.connectedFlow(): Flow<Boolean> = ConnectedFlow(this)

private class ErrorTimeCollector(
    private val collector: FlowCollector<Long?>,
    private val timeProvider: Clock2
) : FlowCollector<State> {
    // Connected states emit nothing; every other state emits the current clock time.
    override suspend fun emit(value: State) {
        if (value !is State.Connected)
            collector.emit(timeProvider.now())
    }
}
private class ErrorTimeFlow(
    private val upstream: Flow<State>,
    private val timeProvider: Clock2
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) =
        upstream.collect(ErrorTimeCollector(collector, timeProvider))
}
private fun Flow<State>.errorTimeFlow(timeProvider: Clock2): Flow<Long?> =
    ErrorTimeFlow(this, timeProvider)

//MessageMap
private class MessageMapCollector(
    private val collector: FlowCollector<MessageResponse>,
    private val mapper: MessageMapper
) : FlowCollector<WebSocketMessageQuery> {
    override suspend fun emit(value: WebSocketMessageQuery) = collector.emit(mapper.map(value))
}
private class MessageMapFlow(
    private val upstream: Flow<WebSocketMessageQuery>,
    private val mapper: MessageMapper
) : Flow<MessageResponse> {
    override suspend fun collect(collector: FlowCollector<MessageResponse>) =
        upstream.collect(MessageMapCollector(collector, mapper))
}
private fun Flow<WebSocketMessageQuery>.messageMapFlow(mapper: MessageMapper): Flow<MessageResponse> =
    MessageMapFlow(this, mapper)

//ConnectionOpen
private class ConnectionOpenCollector(private val collector: (FlowCollector<Unit>)) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) collector.emit(Unit)
    }
}
private class ConnectionOpenFlow(private val upstream: Flow<Boolean>) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) =
        upstream.collect(ConnectionOpenCollector(collector))
}
private fun Flow<Boolean>.connectionOpenFlow(): Flow<Unit> = ConnectionOpenFlow(this)

//NotifyMap
private class NotifyFilterCollector(
    private val collector: FlowCollector<MessageResponse>,
    private val notifySource: NotifySource
) : FlowCollector<MessageResponse> {
    override suspend fun emit(value: MessageResponse) {
        if (value is NotifyResponse && value.notifySource == notifySource)
            collector.emit(value)
    }
}
private class NotifyFlow(
    private val upstream: Flow<MessageResponse>,
    private val notifySource: NotifySource
) : Flow<MessageResponse> {
    override suspend fun collect(collector: FlowCollector<MessageResponse>) =
        upstream.collect(NotifyFilterCollector(collector, notifySource))
}
private fun Flow<MessageResponse>.notifyMapFlow(notifySource: NotifySource) =
    NotifyFlow(this, notifySource)

//NotifyFilter
private class NotifyResponseCollector(private val collector: FlowCollector<NotifyResponse>) :
    FlowCollector<MessageResponse> {
    // Unchecked cast: upstream must hold only NotifyResponse values, as the notifyMapFlow filter
    // ensures in observeNotifications; any other value would throw ClassCastException.
    override suspend fun emit(value: MessageResponse) = collector.emit(value as NotifyResponse)
}
private class NotifyResponseFlow(private val upstream: Flow<MessageResponse>) :
    Flow<NotifyResponse> {
    override suspend fun collect(collector: FlowCollector<NotifyResponse>) =
        upstream.collect(NotifyResponseCollector(collector))
}
private fun Flow<MessageResponse>.notifyResponseFilterFlow(): Flow<NotifyResponse> =
    NotifyResponseFlow(this)

/**
 * Orders buffer entries by message timestamp in milliseconds. An entry whose message value or
 * timestamp is null counts as 0, so it sorts ahead of entries with positive times.
 */
private class MessageTimeComparator : Comparator<MessageBufferModel> {
    override fun compare(o1: MessageBufferModel, o2: MessageBufferModel): Int {
        val time1 = o1.message.value?.timestamp?.let { timeInMillis(it) } ?: 0
        val time2 = o2.message.value?.timestamp?.let { timeInMillis(it) } ?: 0
        return compareValues(time1, time2)
    }
}
