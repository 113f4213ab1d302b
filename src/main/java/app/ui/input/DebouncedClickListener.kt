package app.ui.input

import android.view.View
import app.norvator.tv.norvator.model.tvapi.getNow

/**
 * Klasa implementująca interfejs OnClickListener, obsługująca debouncing kliknięć.
 *
 * @property interval Przedział czasowy (w milisekundach) pomiędzy dwoma następującymi po sobie kliknięciami,
 * poniżej którego zostanie zignorowany drugi kilknięcie.
 * @property listenerBlock Funkcja wywoływana w odpowiedzi na kliknięcie.
 */
class DebouncedClickListener(private val interval: Long, private val listenerBlock: (View) -> Unit) : View.OnClickListener {
    /**
     * Starting at zero lets the first click through once getNow() reaches at least interval.
     */
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val currentTime = getNow()
        // Only accepted clicks move lastClickTime, so rapid repeated taps cannot keep postponing
        // the next accepted one.
        if (currentTime - lastClickTime >= interval) {
            lastClickTime = currentTime
            listenerBlock(v)
        }
    }
}
