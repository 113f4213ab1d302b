/*
 * Declares the callbacks a stream reports to: incoming request headers, data chunks, response
 * headers and resets, each tagged with its stream id. The Boolean results tell the caller whether
 * the event was accepted.
 */
package app.http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

/** Receives the events of a stream. [NONE] skips all data and accepts everything. */
internal interface Listener {
  fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean

  /**
   * The next byteCount bytes of the source belong to this chunk, and last marks the stream's final
   * chunk.
   */
  fun data(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

  fun headers(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

  fun rstStream(streamId: Int, errorCode: ErrorCode)

  companion object {
    @JvmField val NONE: Listener = NoOpListener()

    private class NoOpListener : Listener {
      override fun data(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
        // Reading past the chunk leaves the source at the bytes that follow it.
        source.skip(byteCount.toLong())
        return true
      }

      override fun rstStream(streamId: Int, errorCode: ErrorCode) {

      }

      override fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean {
        return true
      }

      override fun headers(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean {
        return true
      }
    }
  }
}
