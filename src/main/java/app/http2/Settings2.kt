/*
 * Stores up to ten integer settings by id, with a bitmask recording which ids hold a value. The
 * getters return a default for unset ids, and merge copies only the ids set in the other instance,
 * overwriting any matching ones.
 */
package app.http2

internal class Settings2 {
  // Bitfield of which flags that values contains.
  private var set: Int = 0
  private val values = IntArray(10)

  /**
   * Returns the raw slot, which is 0 for an unset id, and throws for ids outside 0..9.
   */
  operator fun get(id: Int): Int = values[id]

  /** Returns 65535 if unset. */
  fun getInitialWindowSize(): Int =
    if ((set and (1 shl 7)) != 0) values[7]
    else 65_535

  /** Returns -1 if unset. */
  fun getHeaderTableSize(): Int =
    if ((set and (1 shl 1)) != 0) values[1] else -1

  /** Returns [maxFrameSize] if unset. */
  fun getMaxFrameSize(maxFrameSize: Int): Int =
    if ((set and MAX_FRAME_SIZE_FLAG) != 0) values[5]
    else maxFrameSize

  fun getMaxConcurrentStreams(): Int =
    if ((set and MAX_CONCURRENT_STREAMS_FLAG) != 0) values[4]
    else Int.MAX_VALUE

  fun isSet(id: Int): Boolean = ((1 shl id) and set) != 0

  /**
   * Counts how many ids currently hold a value.
   */
  fun size(): Int = Integer.bitCount(set)

  fun merge(other: Settings2) {
    for (i in 0 until 10) {
      if (!other.isSet(i)) continue
      setValue(i, other[i])
    }
  }

  fun setValue(id: Int, value: Int): Settings2 {
    if (id < 0 || id >= values.size) return this // Ignore ids out of range.
    // For example, setValue(4, 100) sets bit 16 in the mask and stores 100 in slot 4.
    set = (1 shl id) or set
    values[id] = value
    return this
  }

  companion object {
    private const val MAX_FRAME_SIZE_FLAG = 1 shl 5
    private const val MAX_CONCURRENT_STREAMS_FLAG = 1 shl 4
  }
}
