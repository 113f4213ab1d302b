package app.norvator.tv.norvator.tvapi.details

/** Callbacks the details list, its rows and its action buttons report to the details screen. */
class DetailsCallbacks {

    /** The adapter's callbacks plus what the list asks of the screen: the row width. */
    interface ActionCallback : DetailsAdapter.Callback {
        /** Width the rows lay out in. */
        fun getRowWidth(): Int
    }
}
