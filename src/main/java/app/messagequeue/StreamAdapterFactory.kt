/*
 * Adapts Scarlet streams to Kotlin flows so that service methods can return Flow. Each collection
 * starts the stream and forwards its items. Completion or error closes the flow, and closing
 * disposes the stream subscription. The nested Factory is registered on the Scarlet builder and
 * accepts only Flow return types.
 */
package app.messagequeue

import com.tinder.scarlet.utils.getRawType
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.lang.reflect.Type

class StreamAdapterFactory<T> : com.tinder.scarlet.StreamAdapter<T, Flow<T>> {

    override fun adapt(stream: com.tinder.scarlet.Stream<T>): Flow<T> = callbackFlow {
        val disposable = stream.start(object : com.tinder.scarlet.Stream.Observer<T> {
            override fun onNext(data: T) {
                if (!isClosedForSend) {
                    // trySend never suspends; if the flow's buffer is full, the item is dropped.
                    trySend(data).isSuccess
                }
            }

            override fun onComplete() {
                close()
            }

            override fun onError(throwable: Throwable) {
                close(throwable)
            }
        })
        // Keeps the flow open until the callback closes it or the collector cancels. The stream
        // subscription is disposed on close.
        awaitClose { disposable.dispose() }
    }

    object Factory : com.tinder.scarlet.StreamAdapter.Factory {
        override fun create(type: Type): com.tinder.scarlet.StreamAdapter<Any, Any> {
            // Any raw type other than Flow throws IllegalArgumentException with no message.
            if (type.getRawType() == Flow::class.java) return StreamAdapterFactory<Any>()
            else throw IllegalArgumentException()
        }
    }
}
