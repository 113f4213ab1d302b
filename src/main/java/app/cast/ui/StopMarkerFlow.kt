/*
 * Gives a shared flow of string-keyed stop markers its own type, delegating every operation to it.
 */
package app.cast.ui

import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import kotlinx.coroutines.flow.MutableSharedFlow

class StopMarkerFlow(flow: MutableSharedFlow<Pair<String, ShortStopMarker>>) : MutableSharedFlow<Pair<String, ShortStopMarker>> by flow
