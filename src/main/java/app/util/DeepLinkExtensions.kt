package app.util

import android.content.Intent
import app.norvator.tv.norvator.model.deeplink.DeepLinkAction

/**
 * Key shared by put, reset and get; all three must use the same one.
 */
private const val KEY_DEEP_LINK_ACTION = "key_deep_link_action"

/**
 * Set the [DeepLinkAction] value to an [Intent] (Utility method)
 *
 * @param deepLinkAction to set
 * @return intent
 */
fun Intent.putDeepLinkAction(deepLinkAction: DeepLinkAction?) = putExtra(KEY_DEEP_LINK_ACTION, deepLinkAction)

/**
 * Reset/clear the [DeepLinkAction] to an [Intent] (Utility method)
 *
 * @return intent
 */
fun Intent.resetDeepLinkAction() = putDeepLinkAction(null)

/**
 * Retrieve the [DeepLinkAction] to an [Intent] (Utility method)
 *
 * @return optional [DeepLinkAction]
 */
fun Intent.getDeepLinkAction() = getSerializableExtra(KEY_DEEP_LINK_ACTION) as? DeepLinkAction
