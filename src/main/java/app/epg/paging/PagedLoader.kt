/*
 * Caches pages by index and fetches missing ones with a suspend task launched on the given scope.
 * Each loaded page is stored, then passed to the subclass through onPageLoaded.
 */
package app.epg.paging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class PagedLoader<Page, Source, T : Page>(
    private val loadTask: suspend (Source) -> T,
    private val coroutineScope: CoroutineScope) {

    companion object;

    private val pages: HashMap<Int, Page> = HashMap<Int, Page>()
    private val currentlyLoadingPages: ArrayList<Int> = ArrayList<Int>()

    abstract fun onPageLoaded(page: Page)

    /**
     * Only drops cached results; loads still in flight store their page when they finish.
     */
    fun clearPages() {
        pages.clear()
    }

    // Serves a cached page directly; otherwise loads it in the background unless it is already loading.
    protected open fun loadPage(pageIndex: Int, source: Source) {
        if (currentlyLoadingPages.contains(pageIndex)) return

        val page = pages[pageIndex]
        if (page != null) {
            onPageLoaded(page)
            return
        }

        currentlyLoadingPages.add(pageIndex)
        coroutineScope.launch {
            try {
                val loadedPage = loadTask.invoke(source)
                pages[pageIndex] = loadedPage
                onPageLoaded(loadedPage)
            } finally {
                // Runs even when the task throws, so a failed index can be requested again.
                currentlyLoadingPages.remove(pageIndex)
            }
        }
    }
}
