package app.adapter.item

interface ListItemData {
    fun getTitle(): String
    /**
     * Returns a provider, so the count is read whenever it is invoked.
     */
    fun getCountProvider(): () -> Int
    fun isHighlighted(): Boolean?
    fun getSubtitle(): String?
    fun getImageUrl(): String?
}
