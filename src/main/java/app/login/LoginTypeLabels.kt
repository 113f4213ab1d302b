/*
 * Contract for turning a login type into its display text.
 */
package app.login

interface LoginTypeLabels {
    fun getLabel(type: LoginType): String
}
