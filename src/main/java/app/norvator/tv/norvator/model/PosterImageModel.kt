/*
 * Poster image: a mutable URL tagged with the kind of image it is.
 */
package app.norvator.tv.norvator.model

data class PosterImageModel(var imageUrl: String?, val imageType: ImageType) {
    enum class ImageType {
        VOD_POSTER, PROGRAM_COVER, CHANNEL_LIVE_SNAP, CHANNEL_ICON
    }
}
