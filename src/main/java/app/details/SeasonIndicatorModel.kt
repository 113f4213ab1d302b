/*
 * Holds season names and the selected season's index, with value-style equality, hashing and
 * string output built from both fields.
 */
package app.details

class SeasonIndicatorModel(val seasons: List<String>, val selectedSeason: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SeasonIndicatorModel) return false

        if (seasons != other.seasons) return false
        if (selectedSeason != other.selectedSeason) return false

        return true
    }

    /**
     * Combines the same two fields equals compares, so equal models hash alike.
     */
    override fun hashCode(): Int {
        var result = seasons.hashCode()
        result = 31 * result + selectedSeason.hashCode()
        return result
    }

    override fun toString(): String {
        return "SeasonIndicatorModel(seasons=$seasons, selectedSeason=$selectedSeason)"
    }
}
