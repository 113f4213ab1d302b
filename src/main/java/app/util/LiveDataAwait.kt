package app.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import kotlinx.coroutines.flow.first

/** Suspends until the live data holds a value, and returns it. */
suspend fun <T> LiveData<T>.await(): T = asFlow().first()
