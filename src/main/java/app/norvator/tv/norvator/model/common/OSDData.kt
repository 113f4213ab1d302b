package app.norvator.tv.norvator.model.common

import androidx.fragment.app.Fragment
import app.norvator.tv.norvator.model.tvapi.UpsellParams
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext

/**
 * An on-screen message: [label] is the translation key; an empty label means nothing to show.
 * The message is also reported to the message queue with its code, level and context.
 */
data class OSDData(
    val label: String = "",
    val title: String? = null,
    val errorCode: String? = null,
    val errorLevel: ErrorLevel? = null,
    val messageContext: MessageQueryContext? = null,
    val assetParams: MSQAssetParams? = null,
    val labelParams: List<String>? = null,
    val upsellParams: UpsellParams? = null,
    val fragmentToRedirect: Fragment? = null,
    val fragmentButtonLabel: String? = null,
    val solutionProductsNotEmpty: Boolean = false,
    val closeActivity: Boolean = false,
    val isError: Boolean = false,
    val errorPrefixMessage: String? = null,
    val buttonActions: List<Any>? = null,
    val additionalAppMessage: String? = null,
    val additionalMessage: String? = null,
    val errorCategoryForScreen: String? = null,
    val apiMessage: String? = null,
    val trace: String? = null,
    val formatArgs: List<String>? = null
) {
    /** The player's form: [text] is the label; a message context is required. */
    constructor(
        text: String,
        messageContext: MessageQueryContext,
        title: String? = null,
        errorCode: String? = null,
        errorLevel: ErrorLevel? = null,
        assetParams: MSQAssetParams? = null,
        fragmentToRedirect: Fragment? = null,
        fragmentButtonLabel: String? = null
    ) : this(
        label = text,
        title = title,
        errorCode = errorCode,
        errorLevel = errorLevel,
        messageContext = messageContext,
        assetParams = assetParams,
        fragmentToRedirect = fragmentToRedirect,
        fragmentButtonLabel = fragmentButtonLabel
    )

    val context: MessageQueryContext? get() = messageContext

    val additionalParams: MSQAssetParams? get() = assetParams
}
