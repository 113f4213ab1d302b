package app.showcase

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

object ViewPositioner {
    /** Writes into [outputRect] the bounds of [view] in the coordinates of [parent], its ancestor. */
    fun position(parent: ViewGroup, view: View, outputRect: Rect) {
        view.getDrawingRect(outputRect)
        parent.offsetDescendantRectToMyCoords(view, outputRect)
    }
}
