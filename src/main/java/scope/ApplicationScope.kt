package scope

import kotlinx.coroutines.CoroutineScope

/** The application-wide coroutine scope. */
typealias ApplicationScope = CoroutineScope
