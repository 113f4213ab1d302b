/*
 * Three consent choices, each object carrying its fixed event name.
 */
package app.ui

sealed class ConsentEvent(val eventName: String) {
    object AllowEvent : ConsentEvent("allow")

    object DisallowEvent : ConsentEvent("disallow")

    object ConfigureEvent : ConsentEvent("configure")
}
