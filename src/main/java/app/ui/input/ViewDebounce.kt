package app.ui.input

import android.view.View

/**
 * Rozszerzenie do klasy View, ułatwiające dodawanie debounced click listeners.
 *
 * @param debounceInterval Przedział czasowy (w milisekundach) pomiędzy dwoma następującymi po sobie kliknięciami,
 * poniżej którego zostanie zignorowany drugi kilknięcie.
 * @param listenerBlock Funkcja wywoływana w odpowiedzi na kliknięcie.
 */
fun View.setDebouncedClickListener(debounceInterval: Long, listenerBlock: (View) -> Unit) {
    // Replaces any earlier click listener; each call creates its own timer, so debounce state is
    // never shared between views.
    setOnClickListener(DebouncedClickListener(debounceInterval, listenerBlock))
}
