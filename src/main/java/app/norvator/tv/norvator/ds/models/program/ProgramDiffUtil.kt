/*
 * Merges a fresh batch of programs into an existing list, treating programs with equal locId as
 * the same and keeping the result ordered by start time.
 */
package app.norvator.tv.norvator.ds.models.program

import app.norvator.tv.norvator.model.program.Program

object ProgramDiffUtil {
    @JvmStatic
    fun areTheSame(oldProgram: Program?, newProgram: Program?) : Boolean{
        // A null on either side never counts as a match.
        return oldProgram != null && newProgram != null && oldProgram.locId == newProgram.locId
    }


    @JvmStatic
    fun combineWithoutRepeating(newList: List<Program>, oldList: MutableList<Program>) {
        val differentItems = ArrayList<Program>()
        for (newItem in newList) {
            var isNew = true

            for (oldItem in oldList) {
                if (areTheSame(newItem, oldItem)) {
                    isNew = false
                    break
                }
            }
            if (isNew) {
                differentItems.add(newItem)
            }
        }

        oldList.addAll(differentItems)
        // Only oldList is checked for matches, so two equal items within newList are both
        // appended; the full re-sort places the appended items in chronological order.
        oldList.sortWith(Comparator { p1, p2 -> p1.startTime.compareTo(p2.startTime) })
    }

}
