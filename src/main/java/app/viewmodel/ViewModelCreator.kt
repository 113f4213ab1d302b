package app.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Interfejs ViewModelCreator
 *
 * Służy do tworzenia instancji ViewModel z użyciem SavedStateHandle.
 *
 */
interface ViewModelCreator<out T : ViewModel> {
    /**
     * Taking SavedStateHandle lets implementations read state that survives process recreation.
     */
    fun createViewModel(handle: SavedStateHandle): T
}
