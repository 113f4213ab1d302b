/*
 * Exposes a fixed, ascending list of three download quality values.
 */
package app.ui

private val D2G_QUALITY_LIST = listOf(1_200_000, 1_800_000, 2_400_000)

fun getD2GQualityList() = D2G_QUALITY_LIST
