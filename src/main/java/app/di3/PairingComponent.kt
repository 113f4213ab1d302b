/*
 * Exposes a BackoffAuthInterceptor and a SessionStateFlows as read-only properties.
 */
package app.di3

import http.BackoffAuthInterceptor

interface PairingComponent {

    val constants: BackoffAuthInterceptor
    val pairing: SessionStateFlows

}
