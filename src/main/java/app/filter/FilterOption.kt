/*
 * Defines the kinds of filter option shown in the filter list, each tagged as a date or preference
 * category.
 */
package app.filter

import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import java.io.Serializable

/**
 * isChosen defaults to false for every subclass and can be changed later; FilterAdapter uses it to
 * pick the day for the summary row.
 */
sealed class FilterOption(val name: String, val category: FilterCategory, var isChosen: Boolean = false) : Serializable {

    enum class FilterCategory {
        DATES,
        PREFS
    }

    class PrefsFilter(name: String) : FilterOption(name, FilterCategory.PREFS)

    class PrefsCategoryFilter(name: String) : FilterOption(name, FilterCategory.PREFS)

    /**
     * FilterAdapter creates this to pair a translated label with the chosen DateFilter for the
     * collapsed day row.
     */
    class DateSelectionFilter(name: String, val selectedDay: DateFilter) : FilterOption(name, FilterCategory.DATES)

    /**
     * The title of filterComponent supplies the value FilterAdapter passes as the row's id.
     */
    class DateFilter(name: String, val date: Long, val filterComponent: LibraryFilterComponent) : FilterOption(name, FilterCategory.DATES)

    /** Keeps only the user's favourite channels. */
    class FavouritesFilter(name: String) : FilterOption(name, FilterCategory.PREFS)

    /** Keeps only the channels the user can watch. */
    class AvailableFilter(name: String) : FilterOption(name, FilterCategory.PREFS)
}
