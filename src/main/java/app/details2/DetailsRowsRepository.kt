/*
 * Loads the detail screen's collection rows and their assets from TvApi, labels the assets, and
 * keeps the result in one MutableStateFlow that rowsState exposes. loadCollectionRows fetches the
 * list of rows, then fetches each row's assets and drops rows that have none. loadRows pages more
 * assets into one existing row. The remove, replace and refresh methods rewrite that same flow in
 * place. lastCallKey makes a repeated loadCollectionRows call with the same key return the held
 * rows until resetCallKey clears it.
 */
package app.details2

import app.tvapi.TvApi
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.ds.timelabel.AssetLabelEnricher
import app.ds.timelabel.AssetLabelsProvider
import app.ds.timelabel.TimeLabelProvider
import app.auth.xml.firstValue
import app.auth.xml.getAssetLabel2
import kotlinx.coroutines.flow.update

class DetailsRowsRepository(
    private val transaction: TvApi,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val dataMapper: AssetLabelEnricher,
    private val timeLabelProvider: TimeLabelProvider
) {

    private val rows = MutableStateFlow<List<DetailsAssetRow>>(emptyList())
    /**
     * Holds collectionName plus id from the last loadCollectionRows call; while null, the next
     * call always fetches.
     */
    private var lastCallKey: String? = null

    suspend fun loadCollectionRows(
        collectionName: String,
        id: String,
        isVOD: Boolean = false,
        isRelatedRow: Boolean = false,
        isEpisodeCollection: Boolean = false
    ): List<DetailsAssetRow> {
        // Skips reloading when the same collection and id were requested last
        val key = collectionName + id
        // Returns rows.value as it stands now, including any paging or edits made since the first
        // load.
        if (lastCallKey == key) return rows.value
        lastCallKey = key

        val collectionRows = getData(transaction.detailsCollectionRows(collectionName, id))

        if (collectionRows == null) {
            // A null result from getData empties the rows.
            rows.value = emptyList()
        } else {
            val items = ArrayList<DetailsAssetRow>()
            collectionRows.forEach { collectionRow ->
                val rowAssets = getData(transaction.collectionAssets(collectionRow))
                // Rows whose asset fetch yields null or an empty asset list are left out of the
                // result.
                if (rowAssets != null && rowAssets.assets.isNotEmpty()) {
                    // The second flag is true only for related rows of a VOD, and the third only
                    // for episode collections of a VOD.
                    val type = getType(collectionRow, isVOD && isRelatedRow, isEpisodeCollection && isVOD)
                    items.add(
                        DetailsAssetRow(
                            type,
                            rowAssets.copy(assets = applyLabels(rowAssets.assets)),
                            collectionRow,
                            collectionRow.imageType,
                            isRelatedRow
                        )
                    )
                }
            }
            // The list is published once after every row is processed, so collectors never see a
            // half-built list.
            rows.value = items
        }
        return rows.value
    }

    fun clearRows() {
        rows.value = emptyList()
    }

    fun resetCallKey() {
        lastCallKey = null
    }

    val rowsState: StateFlow<List<DetailsAssetRow>> = rows

    suspend fun loadRows(
        detailsAssetRow: DetailsAssetRow,
        loadAll: Boolean = false,
        doAfterLoad: () -> Unit = {}
    ): Boolean {
        val nextAsset = detailsAssetRow.nextAssetsModel.nextAsset
        // Without a next-page cursor it returns false and doAfterLoad is not called.
        if (nextAsset.isNullOrBlank()) return false
        val allRows = ArrayList(rows.value)
        rows.value = loadNextRows(detailsAssetRow, allRows, loadAll)
        doAfterLoad()
        return true
    }

    private suspend fun loadNextRows(
        detailsAssetRow: DetailsAssetRow,
        allRows: ArrayList<DetailsAssetRow>,
        loadAll: Boolean
    ): List<DetailsAssetRow> {
        val nextAsset = detailsAssetRow.nextAssetsModel.nextAsset
        if (nextAsset.isNullOrBlank()) return allRows
        val result = transaction.collectionAssets(
            detailsAssetRow.collectionRow,
            nextAsset,
            if (loadAll) Int.MAX_VALUE else null
        )
        val nextAssetsModel = getData(result)
        return if (nextAssetsModel != null) {
            mergeNextAssets(nextAssetsModel, detailsAssetRow, allRows)
        } else {
            // If the page fetch yields null, the current rows are kept unchanged.
            rows.value
        }
    }

    private suspend fun mergeNextAssets(
        nextAssetModel: NextAssetsModel,
        detailsAssetRow: DetailsAssetRow,
        allRows: ArrayList<DetailsAssetRow>
    ): List<DetailsAssetRow> {
        // The new page is appended to the row's existing assets, so 10 held plus 10 fetched gives
        // 20 assets, all relabeled.
        val nextAssets = detailsAssetRow.nextAssetsModel.assets + nextAssetModel.assets
        val newDetailRowsData = applyLabels(nextAssets)
        allRows.clear()
        // The list is refilled from rows.value because the flow may have changed while the fetch
        // was suspended.
        allRows.addAll(rows.value)
        // indexOf matches by equals, so if the row was edited meanwhile, the list comes back
        // without the new page.
        val index = allRows.indexOf(detailsAssetRow)
        return if (index != -1) {
            // The copied model carries the new page's nextAsset cursor, so the next loadRows call
            // continues from there.
            allRows[index] = detailsAssetRow.copy(
                nextAssetsModel = nextAssetModel.copy(
                    assets = newDetailRowsData
                )
            )
            allRows
        } else {
            allRows
        }
    }

    private suspend fun applyLabels(assets: List<ShortAsset>): List<ShortAsset> {
        // The label rules are read again on every call, so the labels follow the current rules.
        val rules = assetLabelsProvider.assetLabelsRules.firstValue()
        return dataMapper.addLabelsToAssets(assets, rules)
    }

    fun removeAssetFromRows(asset: ShortAsset) {
        rows.update { rows ->
            rows.map { it.removeAssetFromModel(asset) }
        }
    }

    fun replaceAssetInRows(updatedAsset: ShortAsset) {
        rows.update { rows ->
            rows.map { row ->
                val assets = row.nextAssetsModel.assets.map {
                    val updatedWithLabel = if (it.id == updatedAsset.id) {
                        // The label of the held asset is carried onto the replacement for the four
                        // known types; other types go in as given.
                        val label = it.getAssetLabel2()
                        when (updatedAsset) {
                            is ShortEpg -> updatedAsset.copy(assetLabel = label)
                            is ShortVod -> updatedAsset.copy(assetLabel = label)
                            is ShortChannel -> updatedAsset.copy(assetLabel = label)
                            is ShortSeriesVod -> updatedAsset.copy(assetLabel = label)
                            else -> updatedAsset
                        }
                    } else {
                        it
                    }
                    // The time label is recomputed for every asset in every row, not only for the
                    // replaced one.
                    timeLabelProvider.withTimeLabel(updatedWithLabel)
                }
                val nextAssetsModel = row.nextAssetsModel.copy(assets = assets)
                row.copy(nextAssetsModel = nextAssetsModel)
            }
        }
    }

    suspend fun refreshNextAssets() {
        // Every row's assets are relabeled with the current rules, and the result is published in
        // a single assignment.
        val updatedRows = rows.value.map { row ->
            row.copy(
                nextAssetsModel = row.nextAssetsModel.copy(
                    assets = applyLabels(row.nextAssetsModel.assets)
                )
            )
        }
        rows.value = updatedRows
    }

}
