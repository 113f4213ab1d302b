package app.di2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class CoroutineProvider {
    fun createApplicationScope(): CoroutineScope = CoroutineScope(
        Dispatchers.Main.plus(SupervisorJob())
    )

    /**
     * Each call returns the main dispatcher directly; nothing is cached here.
     */
    fun createMainDispatcher(): CoroutineDispatcher = Dispatchers.Main
}
