/*
 * Exposes login and feature-level updates as coroutine Flows and string events as an RxJava Maybe.
 */
package app.di3

import io.reactivex.Maybe
import kotlinx.coroutines.flow.Flow

interface SessionStateFlows {
    val loginEventFlow: Flow<String>
    val featureLevelFlow: Flow<Int>
    fun getStringEvents(): Maybe<String>
}
