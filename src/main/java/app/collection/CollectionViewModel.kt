/*
 * Loads collection rows from TvApi each time reloadEvent emits and publishes them, minus adult
 * rows, through a LiveData that the fragment observes. The request depends on the navigation
 * component passed to observeReloads. Nothing loads until that call starts the job, and calling it
 * again cancels the earlier job. Jobs run in viewModelScope, so clearing the view model stops
 * them.
 */
package app.collection

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.components.CollectionComponent
import app.norvator.tv.norvator.model.tvapi.components.PvrComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach
import app.tvapi.TvApi
import java.util.Locale

class CollectionViewModel(
    private val transaction: TvApi,
    private val reloadEvent: Flow<Unit>,
    private val preferredLocale: StateFlow<Locale>
) : ViewModel() {

    private val mutableCollectionRows = MutableLiveData<LibraryCollectionRows>()
    private var reloadJob: Job? = null

    private suspend fun fetchCollectionRows(component: CollectionComponent): List<CollectionRow>? {
        // A null component name throws here; a missing group or sort is sent as an empty string,
        // and no limit is set.
        return transaction.collectionRows(
            name = component.name!!, group = component.group.orEmpty(), sort = component.sort.orEmpty(), limit = null).getData()
    }

    private suspend fun fetchPvrRows(component: PvrComponent): List<CollectionRow>? {
        val allRows = transaction.getLibraryRows(component.name).getData() ?: return null

        // Keeps the children of every row whose key equals root; rows without children add
        // nothing, so no match yields an empty list.
        val root = component.root
        if (root.isNullOrBlank()) return allRows

        // Only the children of the root group are shown
        return allRows.filter { it.key == root }.mapNotNull { it.children }.flatten()
    }

    private suspend fun loadRows(component: UiNavigation) {
        // Other component types, or a null response, return before posting and leave the last
        // published rows unchanged.
        val collectionRows = when (component) {
            is PvrComponent -> fetchPvrRows(component)

            is CollectionComponent -> fetchCollectionRows(component)

            else -> null
        } ?: return

        // Rows for ages 18 and up are left out
        val list = collectionRows.filter { it.age < 18 }.toMutableList()
        mutableCollectionRows.postValue(LibraryCollectionRows(list, list.firstCollectionAdapterImageType()))
    }

    val collectionRows: MutableLiveData<LibraryCollectionRows> get() = mutableCollectionRows

    fun getPreferredLocale() = preferredLocale.value

    fun observeReloads(navigation: UiNavigation) {
        reloadJob?.cancel()
        reloadJob = reloadEvent.onEach { loadRows(navigation) }.launchIn(viewModelScope)
    }

    companion object
}
