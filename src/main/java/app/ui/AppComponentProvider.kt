/*
 * Implements PairingComponent by reading both members from ExApplication on every access, so
 * nothing is cached here.
 */
package app.ui

import app.norvator.tv.norvator.ExApplication
import app.di3.PairingComponent
import app.di3.SessionStateFlows
import http.BackoffAuthInterceptor

class AppComponentProvider : PairingComponent {

    override val constants: BackoffAuthInterceptor
        get() {
            return ExApplication.appComponent().backoffAuthInterceptor()
        }

    override val pairing: SessionStateFlows
        get() {
            return ExApplication.dataRepository.stateFlows
        }
}
