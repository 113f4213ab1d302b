package core

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

/** Collects [flow] with [action] while the owner is at least started. */
fun <T> LifecycleOwner.collectWhenStarted(flow: Flow<T>, action: suspend (T) -> Unit): Job =
    lifecycleScope.launchWhenStarted {
        flow.collect { action(it) }
    }
