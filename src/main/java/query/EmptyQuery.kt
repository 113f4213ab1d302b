/*
 * Base for Query2 implementations that answer every part with null, or false for distinctness, so
 * subclasses override only what they use.
 */
package query

abstract class EmptyQuery : Query2 {

    override val selection: String?
        get() = null


    override fun getTableName(): String? = null
    override fun getOrderBy(): String? = null
    override fun isDistinct(): Boolean = false

    override fun getGroupBy(): String? = null

    override fun getHaving(): String? = null

    override fun getProjection(): Array<String>? = null

    override fun getSelectionArgs(): Array<String>? = null
}
