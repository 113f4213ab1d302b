/*
 * Exposes the registered container globally, and throws until setInstance has run.
 */
@file:JvmName("Dependencies")

package di

val container: DependencyContainer
    get() = DependencyContainer.getInstance()
            ?: throw IllegalStateException("DependencyContainer has to be setup first!")
