@file:JvmName("NorvatorErrorTokens")

package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy

/** The token strategy that the error hands over, see [getSsoTokenStrategy]. */
fun NorvatorError.getSsoTokenStrategy(): SSOTokenStrategy? = getSsoTokenStrategy(this)
