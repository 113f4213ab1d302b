/*
 * Picks the first row's image type, or PORTRAIT when the list is empty.
 */
package app.collection

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow

internal fun List<CollectionRow>.firstCollectionAdapterImageType() =
    getOrNull(0)?.imageType ?: AdapterImageType.PORTRAIT
