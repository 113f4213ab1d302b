package app.base2

import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import kotlinx.coroutines.flow.Flow

/** Emits the authentication API of the session each time it is logged out. */
class LogOutEvent(events: Flow<AuthenticationApi>) : Flow<AuthenticationApi> by events
