package app.base2

import kotlinx.coroutines.flow.MutableSharedFlow

/** Emits true when the app moves to the background and false when it returns. */
class AppStateEvent(events: MutableSharedFlow<Boolean>) : MutableSharedFlow<Boolean> by events
