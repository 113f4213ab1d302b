/*
 * Non-generic type that delegates every call to a string-to-integer map state flow.
 */
package app.download2

import kotlinx.coroutines.flow.MutableStateFlow

class MapFlowWrapper
internal constructor(flow: MutableStateFlow<Map<String, Int>>) : MutableStateFlow<Map<String, Int>> by flow
