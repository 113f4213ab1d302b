/*
 * Describes one tab: a title, an optional row or channel LiveData, and a filter that by default
 * returns the list unchanged.
 */
package app.tabs

import androidx.lifecycle.MutableLiveData
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ViewState

data class TabModel(val title: String,
                    val collectionRow: CollectionRow? = null,
                    val channels: MutableLiveData<ViewState<List<BouquetChannelModel>>>? = null,
                    val filter: (List<BouquetChannelModel>) -> List<BouquetChannelModel> = { it }
)
