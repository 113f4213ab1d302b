/*
 * Recording variants, each tied to the name used for it in JSON lists.
 */
package app.components

enum class PvrVariant(val jsonName: String) {
    NPVR("npvr"),
    NONE("")
}
