package app.norvator.tv.norvator.model.tvapi

/**
 * A row of assets on a details page.
 */
data class DetailsAssetRow(
    val type: Type,
    val nextAssetsModel: NextAssetsModel,
    val collectionRow: CollectionRow,
    val imageType: AdapterImageType?,
    val isRelatedRow: Boolean = false,
) {
    val title: String? get() = collectionRow.title

    /** The row's query, by which the adapter's row selector names it; else its collection row's key, "" when it has none. */
    val key: String get() = collectionRow.query ?: collectionRow.key.orEmpty()

    /** The season of the row's first episode, null when it has none or it is not a number. */
    val seasonNumber: Int?
        get() = (nextAssetsModel.assets.firstOrNull() as? EpisodeAsset)?.seriesSeason?.toIntOrNull()

    /** Season rows list episodes, which show a shortened description. */
    val withShortDescription: Boolean get() = type == Type.SEASON

    enum class Type { SINGLE, SINGLE_GRID, SEASON }

    /** This row without [asset]. */
    fun removeAssetFromModel(asset: ShortAsset): DetailsAssetRow =
        copy(nextAssetsModel = nextAssetsModel.copy(assets = nextAssetsModel.assets.filterNot { it.id == asset.id }))
}

/**
 * Episodes of a VOD series are SEASON rows, related VOD assets SINGLE_GRID, the rest SINGLE.
 */
fun getType(collectionRow: CollectionRow, isRelated: Boolean, isEpisode: Boolean): DetailsAssetRow.Type = when {
    isEpisode -> DetailsAssetRow.Type.SEASON
    isRelated -> DetailsAssetRow.Type.SINGLE_GRID
    else -> DetailsAssetRow.Type.SINGLE
}

/** An episode row: SEASON for a VOD series, SINGLE otherwise. */
fun CollectionRow.getType(isVOD: Boolean): DetailsAssetRow.Type = getType(this, false, isVOD)
