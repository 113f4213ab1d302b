/*
 * Holds the details of one inbox message unpacked from a Bundle, and exposes its pin, highlight
 * and delete status as StateFlows that start at false. loadFromBundle has to run first, because
 * every getter and status call reads the fields it fills. The coroutine actions then look up the
 * message or change its tags through zenvotoHelper, and push each outcome into the matching flow.
 */
package app.inbox.details

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.deeplink.DeepLinkAction
import app.auth.xml.firstValue
import app.di.factory.DeepLinkResolver
import app.di3.TranslationService
import app.ds.timelabel.AssetLabelsProvider
import app.zenvoto.ZenvotoHelper
import app.zenvoto.MessageTag
import app.ui.hasHighlightedTag
import app.ui.hasPinnedTag
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MessageDetailViewModel(
    private val zenvotoHelper: ZenvotoHelper,
    private val translator: TranslationService,
    private val deepLinkManager: DeepLinkResolver,
    private val assetLabelsProvider: AssetLabelsProvider,
    preferredLocale: StateFlow<Locale>,
) : ViewModel() {


    /**
     * Only this class writes the mutable flows, while views read the read-only StateFlows.
     * Emitting a value equal to the current one does not notify collectors.
     */
    private val _pinStateFlow = MutableStateFlow(false)
    val pinStateFlow: StateFlow<Boolean> = _pinStateFlow

    private val _highlightedStateFlow = MutableStateFlow(false)
    val highlightedStateFlow: StateFlow<Boolean> = _highlightedStateFlow

    private val _deleteStateFlow = MutableStateFlow(false)
    val deleteStateFlow: StateFlow<Boolean> = _deleteStateFlow

    private var messageId: String? = null
    private var imageUrl: String? = null
    private var messageTitle: String? = null
    private var messageBody: String? = null
    private var buttonText: String? = null
    private var deeplink: String? = null
    private var url: String? = null
    private var recevedTime: Long? = null
    val preferredLocale: StateFlow<Locale> = preferredLocale

    fun getMessageId(): String? = messageId
    fun getImageUrl(): String? = imageUrl
    fun getMessageTitle(): String? = messageTitle
    fun getMessageBody(): String? = messageBody
    fun getButtonText(): String? = buttonText
    fun getDeeplink(): String? = deeplink
    fun getUrl(): String? = url
    fun getReceivedTime(): Long? = recevedTime
    /**
     * If a translation is missing, this returns an empty string instead of null.
     */
    fun getRemoveLabel(): String = translator.translate("sg.ui.action.remove").orEmpty()
    fun getPinText(): String = translator.translate("sg.ui.action.pin").orEmpty()

    suspend fun resolveDeepLink(): DeepLinkAction? = deepLinkManager.resolveUrl(deeplink)

    private suspend fun loadMessageStatus(): Boolean {
        // A message that cannot be found counts as not pinned.
        return zenvotoHelper.getMessage(messageId.orEmpty())?.hasPinnedTag() ?: false
    }

    fun loadHighlightedState() {
        viewModelScope.launch {
            // If no message is found, nothing is emitted, so the flow keeps its last value.
            zenvotoHelper.getMessage(messageId.orEmpty())?.let { message ->
                _highlightedStateFlow.emit(message.hasHighlightedTag())
            }
        }
    }

    fun refreshPinState() {
        viewModelScope.launch {
            _pinStateFlow.emit(loadMessageStatus())
        }
    }

    fun deleteMessage() {
        viewModelScope.launch {
            // The result of untagMessage becomes the delete state. If no message id is loaded, the
            // flow is set to false instead.
            messageId?.let { messageId ->
                _deleteStateFlow.value = zenvotoHelper.untagMessage(messageId, MessageTag.DELETED)
            } ?: run {
                _deleteStateFlow.emit(false)
            }
        }
    }

    suspend fun loadHighlightLabel(): AssetLabel? {
        val provider = assetLabelsProvider.assetLabelsRules.firstValue()
        return provider.getSpecificLabel("highlight")
    }

    fun loadFromBundle(bundle: Bundle) {
        // A key missing from the bundle leaves its field null.
        messageId = bundle.getString("INTENT_MESSAGE_ID")
        imageUrl = bundle.getString("INTENT_IMAGE_URL")
        messageTitle = bundle.getString("INTENT_MESSAGE_TITLE")
        messageBody = bundle.getString("INTENT_MESSAGE_CONTENT")
        // getLong returns 0 when the key is absent, so a missing time reads as 0 rather than null.
        recevedTime = bundle.getLong("INTENT_MESSAGE_RECEIVED_TIME")
        // The button text stored in the bundle is used as a translation key, so this field holds
        // the translated text.
        buttonText = translator.translate(bundle.getString("INTENT_MESSAGE_BUTTON_TEXT").orEmpty())
        deeplink = bundle.getString("INTENT_MESSAGE_BUTTON_DEEPLINK")
        url = bundle.getString("INTENT_MESSAGE_BUTTON_URL")
    }


    fun togglePin() {
        viewModelScope.launch {
            // Without a loaded message id, the toggle does nothing and emits no state.
            val messageId = messageId ?: return@launch
            val isAlreadyPinned = loadMessageStatus()
            if (!isAlreadyPinned) {
                zenvotoHelper.untagMessage(messageId, MessageTag.PINNED)
                _pinStateFlow.emit(true)
            } else {
                zenvotoHelper.tagMessage(messageId, MessageTag.PINNED)
                _pinStateFlow.emit(false)
            }
        }
    }
}
