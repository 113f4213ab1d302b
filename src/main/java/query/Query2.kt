/*
 * Describes the parts of a database query, each nullable except the distinct flag.
 */
package query

interface Query2 {
    val selection: String?

    fun getTableName(): String?

    fun getOrderBy(): String?

    fun isDistinct(): Boolean

    fun getGroupBy(): String?

    fun getHaving(): String?

    fun getProjection(): Array<String>?

    fun getSelectionArgs(): Array<String>?

}
