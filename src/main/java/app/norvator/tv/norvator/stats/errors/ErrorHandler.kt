package app.norvator.tv.norvator.stats.errors

import androidx.lifecycle.DefaultLifecycleObserver

/** Shows app-wide errors to the user while the process is started; observes the process lifecycle. */
interface ErrorHandler : DefaultLifecycleObserver
