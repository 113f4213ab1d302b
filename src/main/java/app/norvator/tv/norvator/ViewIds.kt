/*
 * The R.id values are gathered in one object, so callers, Java ones included, read them as static
 * fields. Each field only mirrors the resource id of the same name.
 */
package app.norvator.tv.norvator

import nl.wellaria.vlaanderen.R

/** The view ids that the PIN, storage, set-top box and web screens look up. */
object ViewIds {
    @JvmField val bar = R.id.bar
    @JvmField val cancel_button = R.id.cancel_button
    @JvmField val cast_button = R.id.cast_button
    @JvmField val error = R.id.error
    @JvmField val message2 = R.id.message2
    @JvmField val pin = R.id.pin
    @JvmField val pin_title = R.id.pin_title
    @JvmField val progress_bar = R.id.progress_bar
    @JvmField val pvr_chooser_rv = R.id.pvr_chooser_rv
    @JvmField val recycler_view = R.id.recycler_view
    @JvmField val search_view = R.id.search_view
    @JvmField val storage_progress = R.id.storage_progress
    @JvmField val submit_button = R.id.submit_button
    @JvmField val toolbar = R.id.toolbar
    @JvmField val webViewContainer = R.id.webViewContainer
}
