package coroutineutils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlin.coroutines.coroutineContext

/** Scope bound to the calling coroutine's context. */
suspend fun createScope(): CoroutineScope = CoroutineScope(coroutineContext)

/** Job of the calling coroutine. */
suspend fun currentJob(): Job = coroutineContext.job
