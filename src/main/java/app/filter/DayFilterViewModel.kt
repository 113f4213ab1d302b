/*
 * Builds the day-by-day date filters and the preference-based filters for a filter screen, tracks
 * which of them are chosen, and publishes the chosen ones through a replaying shared flow.
 * reloadFilters drives the main path: it clears the day list, computes a start-of-day range from
 * the stored past and future day counts, creates one labelled filter per day with today's marked
 * chosen, rebuilds the preference filters, hands both lists to the caller and then emits the
 * chosen set. selectDayFilter moves the single chosen day and emits again. The getters return the
 * live mutable lists, so changes made through them are seen here as well.
 */
package app.filter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.di3.TranslationService
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.ui.membericon.DateLabelFormatter

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.LocalDate

class DayFilterViewModel(
    private val sharedPrefs: UserPreferences,
    private val translator: TranslationService,
    private var preferredLocale: StateFlow<Locale>
) : ViewModel() {
    private val dayFilters = ArrayList<FilterOption.DateFilter>()
    private var filters = ArrayList<FilterOption>()
    /**
     * With replay = 1 a collector that subscribes late still receives the most recent chosen set.
     */
    private val _filteredChosenFilters = MutableSharedFlow<List<FilterOption>>(replay = 1)
    val filteredChosenFilters = _filteredChosenFilters as SharedFlow<List<FilterOption>>

    fun hasDayFilters(): Boolean = dayFilters.isNotEmpty()

    private fun addDayFilters(dateLongs: ArrayList<Long>) {
        dateLongs.forEach { dateLong ->
            val formattedDate = formatDayLabel(dateLong)
            val dayFilter = FilterOption.DateFilter(formattedDate, dateLong, formattedDate.toFilterComponent())
            // Only the filter for today is marked chosen, so if today lies outside the range no
            // day starts out chosen.
            markToday(dayFilter)
            dayFilters.add(dayFilter)
        }
    }

    private fun String.toFilterComponent() =
        LibraryFilterComponent("", this, "", null, AdapterImageType.UNDEFINED)

    private fun computeDateRange(prepareDates: (Long, Long) -> Unit) {
        // Both ends are cut to start of day, so every stored date is a midnight timestamp that
        // selectDayFilter and hasDayFilterAfter/Before can match by exact equality.
        val fromDate = DateTime.now().minusDays(sharedPrefs.getPastDaysCount()).withTimeAtStartOfDay()
        val endDate = DateTime.now().plusDays(sharedPrefs.getFutureDaysCount()).withTimeAtStartOfDay()
        prepareDates(fromDate.millis, endDate.millis)
    }

    /**
     * The given list is cleared first, so reloading does not duplicate entries; the favourites
     * entry is added only while favourites are enabled.
     */
    private fun loadFilterList(filters: MutableList<FilterOption>) {
        filters.clear()
        filters.add(
            FilterOption.PrefsFilter(
                translator.translate("sg.ui.channels.available").orEmpty()
            )
        )
        if (sharedPrefs.isFavoritesEnabled()){
            filters.add(
                FilterOption.PrefsCategoryFilter(
                    translator.translate("sg.ui.channels.favorite").orEmpty()
                )
            )}
    }

    // One day filter for every day from start to end, both included
    private fun prepareDates(from: Long, to: Long) {
        val dateFrom = DateTime(from)
        // With 2 past and 3 future days the gap is 5, so the start plus days 1..5 give six dates.
        val daysCount = Days.daysBetween(dateFrom, DateTime(to)).days
        val dates = arrayListOf(from)

        // If the range is empty or reversed, daysCount is at most 0 and only the start date is
        // kept, so at least one day filter always exists.
        if (daysCount >= 1) {
            for (i in 1..daysCount) dates.add(dateFrom.plusDays(i).millis)
        }

        addDayFilters(dates)
    }

    private fun formatDayLabel(dateLong: Long) : String{
        val date = LocalDate(dateLong)
        return with(DateLabelFormatter) { date.formatRelativeDate(
            SimpleDateFormat(
                "EEE. d MMMM",
                preferredLocale.value,
            ),
            false
        ) }
    }

    private fun markToday(filter: FilterOption.DateFilter) {
        if (Days.daysBetween(LocalDate.now(),
                LocalDate(filter.date)
            ).days==0) filter.isChosen = true
    }


    fun selectDayFilter(selectedDate: Long): FilterOption.DateFilter? {
        // The date must equal a stored midnight timestamp exactly; otherwise null is returned and
        // nothing changes.
        val dateFilter = dayFilters.find { it.date == selectedDate } ?: return null
        // The previous choice is cleared first, so at most one day filter is chosen at a time.
        dayFilters.find { filter -> filter.isChosen }?.isChosen = false
        dateFilter.isChosen = true
        loadChosenFilters()
        return dateFilter
    }

    fun loadChosenFilters(chosenFilters: List<FilterOption>?=null) {
        viewModelScope.launch {
            // A given list is emitted as is; otherwise the chosen preference filters come first,
            // then the chosen day. Emission happens in a coroutine, after this call returns.
            chosenFilters?.also {
                _filteredChosenFilters.emit(chosenFilters)
            } ?: run {
                val chosens=ArrayList<FilterOption>()
                chosens.addAll(getAllFilters().filter { it.isChosen })
                chosens.addAll(getDayFilters().filter { it.isChosen })
                _filteredChosenFilters.emit(chosens)
            }
        }
    }

    fun getFilters() = filters

    fun getFiltersWithDay(): Pair<List<FilterOption>, List<FilterOption.DateFilter>>{
        return filters to dayFilters
    }

    fun getDayFilters() = dayFilters

    fun getAllFilters(): ArrayList<FilterOption> {
        return filters
    }

    fun reloadFilters(
        callback: (List<FilterOption>, List<FilterOption.DateFilter>) -> Unit
    ) {
        // The day list is cleared because addDayFilters only appends.
        dayFilters.clear()
        computeDateRange(::prepareDates)
        loadFilterList(filters)
        callback(filters, dayFilters)
        loadChosenFilters()
    }

    fun hasDayFilterAfter(dateTime: LocalDate): Boolean {
        // The date is turned into start-of-day millis so it matches the stored timestamps.
        val dateAfter=dateTime.plusDays(1).toDateTimeAtStartOfDay().millis
        return dayFilters.any { dayFilter -> dayFilter.date ==dateAfter}
    }

    fun hasDayFilterBefore(dateTime: LocalDate): Boolean {
        val dateBefore=dateTime.minusDays(1).toDateTimeAtStartOfDay().millis
        return dayFilters.any { dayFilter -> dayFilter.date ==dateBefore}
    }



}
