package app.showcase

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

object ViewPositioner {
    /**
     * Writes into [outputRect] the bounds of [view] in the coordinates of [parent], its ancestor;
     * an empty rect once the view has left the parent (a list recycled it), so its bubble hides.
     */
    fun position(parent: ViewGroup, view: View, outputRect: Rect) {
        view.getDrawingRect(outputRect)
        if (generateSequence(view.parent) { it.parent }.any { it === parent }) {
            parent.offsetDescendantRectToMyCoords(view, outputRect)
        } else {
            outputRect.setEmpty()
        }
    }
}
