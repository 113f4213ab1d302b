package app.messagequeue

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.lang.reflect.Type

class StreamAdapterFactory<T> : ib.k_2<T, Flow<T>> {

    override fun a(stream: ib.j_2<T>): Flow<T> = callbackFlow {
        stream.b(object : ib.j_2.b_2 {
            @Suppress("UNCHECKED_CAST")
            override fun a(data: Any) {
                // Values delivered after completion or an error are dropped instead of being sent
                // to a closed channel.
                if (!isClosedForSend) {
                    rd.j_2.j(trySend(data as T))
                }
            }

            override fun onComplete() {
                close()
            }

            override fun onError(throwable: Throwable) {
                close(throwable)
            }
        })
        // Keeps the flow open until the callback closes it or the collector cancels. Nothing needs
        // releasing on close.
        awaitClose { Unit }
    }

    object Factory : ib.k_2.a_2 {
        override fun a(type: Type): ib.k_2<Any, Any> {
            // Only Flow return types are adapted. Any other type throws.
            if (tb.e_2.b(type) == Flow::class.java) return StreamAdapterFactory<Any>()
            else throw IllegalArgumentException()
        }
    }
}
