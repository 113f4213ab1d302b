package app.norvator.tv.norvator.utils.params

object ChannelFilters {

    /**
     * Decides whether a channel (or another item of a channel list) is kept by a filter.
     */
    interface ChannelMatcher<T> {
        fun match(obj: T): Boolean
    }
}
