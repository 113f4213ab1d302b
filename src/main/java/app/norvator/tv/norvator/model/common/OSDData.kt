/*
 * Value object describing one on-screen message. The primary constructor takes every field with
 * defaults, and four secondary constructors each fill the subset one kind of caller uses, leaving
 * everything else at its default. The player and player-error forms turn a null text into an empty
 * label, and the heartbeat form turns null label params into an empty list. Because of that, label
 * and labelParams are never null. As a data class, equality and copy() cover all primary fields,
 * including the Fragment held in fragmentToRedirect.
 */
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
    val labelParams: List<Any?> = emptyList(),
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
        text: String?,
        messageContext: MessageQueryContext,
        title: String? = null,
        errorCode: String? = null,
        errorLevel: ErrorLevel? = null,
        assetParams: MSQAssetParams? = null,
        fragmentToRedirect: Fragment? = null,
        fragmentButtonLabel: String? = null
    ) : this(
        label = text.orEmpty(),
        title = title,
        errorCode = errorCode,
        errorLevel = errorLevel,
        messageContext = messageContext,
        assetParams = assetParams,
        fragmentToRedirect = fragmentToRedirect,
        fragmentButtonLabel = fragmentButtonLabel
    )

    /** The player error form: [errorMessage] is the label. */
    constructor(
        errorMessage: String?,
        messageContext: MessageQueryContext,
        errorPrefixMessage: String? = null,
        errorCode: String? = null,
        errorLevel: ErrorLevel? = null,
        assetParams: MSQAssetParams? = null,
        buttonActions: List<Any>? = null,
        additionalAppMessage: String? = null,
        additionalMessage: String? = null,
        errorCategoryForScreen: String? = null
    ) : this(
        label = errorMessage.orEmpty(),
        errorCode = errorCode,
        errorLevel = errorLevel,
        messageContext = messageContext,
        assetParams = assetParams,
        errorPrefixMessage = errorPrefixMessage,
        buttonActions = buttonActions,
        additionalAppMessage = additionalAppMessage,
        additionalMessage = additionalMessage,
        errorCategoryForScreen = errorCategoryForScreen
    )

    /** The log-in form: [code] is the status code and [context] the message context. */
    constructor(
        label: String,
        context: MessageQueryContext,
        title: String? = null,
        code: String? = null,
        formatArgs: List<String>? = null,
        apiMessage: String? = null
    ) : this(
        label = label,
        title = title,
        errorCode = code,
        messageContext = context,
        formatArgs = formatArgs,
        apiMessage = apiMessage
    )

    /** The heartbeat error form. */
    constructor(
        label: String,
        messageQueryContext: MessageQueryContext,
        isError: Boolean,
        upsellAvailable: Boolean,
        errorCode: String? = null,
        errorLevel: ErrorLevel? = null,
        labelParams: List<Any?>? = null,
        message: String? = null,
        upsell: UpsellParams? = null
    ) : this(
        label = label,
        errorCode = errorCode,
        errorLevel = errorLevel,
        messageContext = messageQueryContext,
        labelParams = labelParams.orEmpty(),
        upsellParams = upsell,
        solutionProductsNotEmpty = upsellAvailable,
        isError = isError,
        apiMessage = message
    )

    /**
     * Read-only alias of messageContext, read again on each access. As a body property it is not
     * part of equals, hashCode, toString or copy(), so copy(messageContext = x) changes this alias
     * too.
     */
    val context: MessageQueryContext? get() = messageContext

    /**
     * Read-only alias of assetParams. Like context, it adds nothing to equality and can only
     * change through assetParams, for example by copy(assetParams = x).
     */
    val additionalParams: MSQAssetParams? get() = assetParams
}
