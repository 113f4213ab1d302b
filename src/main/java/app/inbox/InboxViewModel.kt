/*
 * Backs the inbox screen by loading ZenvotoHelper messages into a replayed flow and supplying
 * translated texts and the highlight label. It also tracks seen and deleted message ids in memory,
 * alongside the helper's tags. Opening an unopened message lowers the badge count before the
 * helper untags it.
 */
package app.inbox

import android.util.Log
import androidx.lifecycle.ViewModel
import app.auth.xml.firstValue
import app.di3.TranslationService
import app.ds.timelabel.AssetLabelsProvider
import app.zenvoto.ZenvotoHelper
import app.zenvoto.MessageTag
import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.ui.hasDeletedTag
import app.ui.hasOpenedTag
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class InboxViewModel(
    private val zenvotoHelper: ZenvotoHelper,
    private val translator: TranslationService,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val _badgeEvent: MutableStateFlow<Int>,
    private var preferredLocale: StateFlow<Locale>
) : ViewModel() {

    /**
     * A replay of one lets collectors that subscribe after a load still receive the latest list.
     * Nothing arrives until loadZenvotoMessages first runs.
     */
    private val _zenvotoMessages = MutableSharedFlow<List<InboxMessage>>(replay = 1)
    val zenvotoMessages: Flow<List<InboxMessage>> = _zenvotoMessages
    suspend fun loadZenvotoMessages() =
        _zenvotoMessages.emit(zenvotoHelper.getMessages())

    /**
     * These hold message ids only for this ViewModel's lifetime, and duplicates are not filtered.
     */
    private val seenTags = mutableListOf<String>()
    private val deletedTags = mutableListOf<String>()

    fun getEmptyDescription(): String = translator.translate("sg.ui.inbox.empty.desc").orEmpty()

    fun getEmptyTitle(): String = translator.translate("sg.ui.inbox.empty").orEmpty()

    suspend fun fetchHighlightLabel(): AssetLabel? =
        assetLabelsProvider.assetLabelsRules.firstValue().getSpecificLabel(
            "highlight"
        )

    fun getPreferredLocale() = preferredLocale

    /**
     * The lambda returns the component's title unless it is blank, otherwise the translated
     * generic inbox title, or an empty string.
     */
    fun getNavigationTitle(navigationComponent: NavigationComponent) =
        translator.translateOrElse(
            navigationComponent.label.orEmpty(), emptyArray()
        ) {
            navigationComponent.title.takeIf { !it.isBlank() }
                ?: translator.translate("sg.ui.inbox").orEmpty()
        }

    // Tags helpers
    fun isMessageHidden(msg: InboxMessage) =
        msg.hasDeletedTag() || deletedTags.contains(msg.id)

    fun addDeletedTag(deletedTagId: String) {
        deletedTags.add(deletedTagId)
    }

    suspend fun openMessage(selectedMessage: InboxMessage): Boolean {
        if (!selectedMessage.hasOpenedTag()) {
            // Emits the helper's current count minus one; for example, 3 becomes 2.
            _badgeEvent.emit(zenvotoHelper.getBadgeCount() - 1)
        }
        return zenvotoHelper.untagMessage(selectedMessage.id, MessageTag.OPENED)
    }

    suspend fun markSeen(messageId: String): Boolean {
        // The id is recorded locally first, so isSeen reports true even when the helper's untag
        // call returns false.
        seenTags.add(messageId)
        Log.e("zenvoto", "Added seen tag to $messageId")
        return zenvotoHelper.untagMessage(messageId, MessageTag.SEEN)
    }

    fun isSeen(messageId: String) = seenTags.contains(messageId)
}
