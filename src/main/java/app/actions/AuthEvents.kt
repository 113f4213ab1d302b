package app.actions

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction

// Prefix of the event names for the given authentication flow, or null when it has none
fun AuthenticationFunction.authenticationEventPrefix() =
    when (this) {
        AuthenticationFunction.Login -> "login_"
        AuthenticationFunction.SimpleSignup, AuthenticationFunction.Register -> "create_account_"
        AuthenticationFunction.Voucher -> "voucher_"
        else -> null
    }

/**
 * Accepts 0 followed by 9 or 10 digits, or a non-zero digit followed by 8 digits: "0123456789" and
 * "123456789" match, "0123" does not. Anchors make the whole input match.
 */
private val phoneRegex = "^(?:(0[0-9]{9,10}|[1-9][0-9]{8}))$".toRegex()
private val emailRegex = "^([a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+)$".toRegex()

// Utility methods for getting the regex used for email and phone number validation
fun getEmailRegex(): Regex {
    return emailRegex
}
fun getPhoneRegex(): Regex {
    return phoneRegex
}

private const val SENT_EVENTS_KEY = "sent_events_key"

/**
 * With no arguments, or no stored list, this gives a new empty list, so a fresh fragment reports
 * no events as sent.
 */
private fun Fragment.getSentEvents() = arguments?.getStringArrayList(SENT_EVENTS_KEY) ?: arrayListOf()

fun Fragment.wasEventSent(eventName: String) = eventName in getSentEvents()

/**
 * The record lives in the fragment's arguments bundle, so it lasts as long as those arguments.
 * Names are not deduplicated: marking twice stores the name twice, and wasEventSent still returns
 * true.
 */
fun Fragment.markEventSent(eventName: String) {
    // Creates the bundle when the fragment has none, keeping any arguments already set.
    arguments = (arguments ?: Bundle()).apply {
        putStringArrayList(
            SENT_EVENTS_KEY,
            getSentEvents().apply {
                add(eventName)
            }
        )
    }
}
