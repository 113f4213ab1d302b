package app.norvator.tv.norvator.ds.models.listeners

/** What to do once a request (e.g. a parental PIN prompt) is passed or cancelled. */
interface RequestActions {
    fun doAfterSuccess()
    fun doAfterCancel()
}
