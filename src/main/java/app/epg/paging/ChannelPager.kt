/*
 * Slices a channel list into pages of eight around a requested position and passes the slice to
 * the inherited loader. The loader fetches it through the EPG controller, and each loaded page
 * reaches the constructor callback.
 */
package app.epg.paging

import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.msq.MsqEPGController
import kotlinx.coroutines.CoroutineScope

class ChannelPager(epgController: MsqEPGController, coroutineScope: CoroutineScope, private val onResultBlock: (List<BouquetChannelModel>) -> Unit)
	: PagedLoader<List<BouquetChannelModel>, List<BouquetChannelModel>, List<BouquetChannelModel>>(
	{ pageItems: List<BouquetChannelModel> ->
		epgController.fetchPage(pageItems)
	}, coroutineScope) {

	private val PAGE_SIZE = 8

	override fun onPageLoaded(page: List<BouquetChannelModel>) {
		onResultBlock(page)
	}

	fun loadPageAt(itemPosition: Int, source: List<BouquetChannelModel>) {
		// Position 19 gives page 2, covering indices 16 to 23, clipped at the list end.
		val pageIndex = itemPosition / PAGE_SIZE
		val startIndex = pageIndex * PAGE_SIZE
		var endIndex = startIndex + PAGE_SIZE

		val list = source.subList(startIndex, endIndex.coerceAtMost(source.lastIndex + 1))

		loadPage(pageIndex, list)
	}

}
