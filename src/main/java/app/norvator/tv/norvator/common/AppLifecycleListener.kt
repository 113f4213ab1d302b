package app.norvator.tv.norvator.common

import androidx.lifecycle.LifecycleObserver

/** Observer of the whole process's lifecycle, added to ProcessLifecycleOwner at start. */
interface AppLifecycleListener : LifecycleObserver
