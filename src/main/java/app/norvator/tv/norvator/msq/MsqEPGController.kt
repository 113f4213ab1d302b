package app.norvator.tv.norvator.msq

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.controllers.BouquetNotifier
import app.ds.timelabel.AssetLabelEnricher
import app.messagequeue.NotificationSocket
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.TimeRange
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.mapper.EpgScheduleResponseMapper
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.translations.StringFlowDelegate
import app.tvapi.TvApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

/**
 * Live-TV EPG: loads the programmes of bouquet channels per time range from the TV API into the
 * channels' programme maps; while the app is started, bouquet pushes from the message queue and
 * new translations drop the loaded programmes so they are fetched again.
 */
class MsqEPGController(
    private val tvApiTransaction: TvApi,
    private val bouquetController: BouquetNotifier,
    private val messageQueue: NotificationSocket,
    private val dataMapper: AssetLabelEnricher,
    private val scope: CoroutineScope,
    private val newTranslationsEvent: StringFlowDelegate
) : DefaultLifecycleObserver {

    private var observeJob: Job? = null

    override fun onStart(owner: LifecycleOwner) {
        observeJob?.cancel()
        observeJob = merge(messageQueue.observeNotifications(NotifySource.BOUQUET), newTranslationsEvent)
            .onEach { clearPrograms() }
            .retryWhen { cause, _ -> cause.printStackTrace(); delay(RETRY_DELAY_MS); true }
            .launchIn(scope)
    }

    override fun onStop(owner: LifecycleOwner) {
        observeJob?.cancel()
        observeJob = null
    }

    private fun clearPrograms() = bouquetController.getBouquetChannels().forEach { it.programs.clear() }

    /** Fetches the schedule of [channels] for [timeRange] and stores it in each channel's programmes. */
    suspend fun fetchEpg(channels: List<BouquetChannelModel>, timeRange: TimeRange) {
        if (channels.isEmpty()) return
        val responses = channels.chunked(CHANNELS_PER_REQUEST).mapNotNull { chunk ->
            tvApiTransaction.getEpgSchedule(chunk.joinToString(",") { it.channelAsset.id }, timeRange).getData()
        }
        val programs = EpgScheduleResponseMapper.map(channels, responses)
        channels.forEach { channel ->
            channel.programs[timeRange] = dataMapper.addLabelsWithRules(programs[channel.channelAsset.id].orEmpty())
        }
    }

    /** The channels with their live-TV programmes loaded; a channel whose range came back empty is marked. */
    suspend fun loadPrograms(channels: List<BouquetChannelModel>): List<BouquetChannelModel> {
        val range = TimeRange.liveTvRange
        fetchEpg(channels, range)
        return channels.map { it.copy(hasEvents = it.programs[range].isNullOrEmpty()) }
    }

    /** One page of the live-TV list with its programmes. */
    suspend fun fetchPage(pageItems: List<BouquetChannelModel>): List<BouquetChannelModel> = loadPrograms(pageItems)

    /** The whole bouquet with the live-TV programmes of every channel. */
    suspend fun getBouquetChannels(): List<BouquetChannelModel> = loadPrograms(bouquetController.getOrLoadBouquet())

    /** The whole bouquet, with the programmes of [timeRange] loaded for the first [count] channels. */
    suspend fun loadChannels(count: Int, timeRange: TimeRange): List<BouquetChannelModel> {
        val channels = bouquetController.getOrLoadBouquet()
        fetchEpg(channels.take(count), timeRange)
        return channels
    }

    companion object {
        private const val CHANNELS_PER_REQUEST = 20
        private const val RETRY_DELAY_MS = 5_000L
    }
}
