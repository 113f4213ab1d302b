/*
 * Wraps a Flow<String> and forwards every Flow call to the wrapped flow.
 */
package app.translations

import kotlinx.coroutines.flow.Flow

class StringFlowDelegate(flow: Flow<String>) : Flow<String> by flow
