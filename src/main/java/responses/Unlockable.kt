/*
 * Declares a single unlock method; Task2 extends it and adds run.
 */
package responses

interface Unlockable {
    fun unlock()
}
