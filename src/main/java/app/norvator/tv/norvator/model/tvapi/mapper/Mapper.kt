package app.norvator.tv.norvator.model.tvapi.mapper

/** Maps a TV API response (S) to its app model (T). */
interface Mapper<S, T> {
    fun map(source: S): T
}
