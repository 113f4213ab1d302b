package buffer.internal

import okio.SegmentedByteString

internal fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
  var lo = fromIndex
  var hi = toIndex - 1
  while (lo <= hi) {
    val mid = (lo + hi).ushr(1)
    val v = this[mid]

    if (v < value) {
      lo = mid + 1
    } else if (v > value) {
      hi = mid - 1
    } else {
      return mid
    }
  }
  // On a miss, returns -(insertion point) - 1. For example, insertion point 2 gives -3.
  return -1 * lo - 1
}

// Returns the index of the segment that holds the byte at [pos].
internal fun SegmentedByteString.segment(pos: Int): Int {
  val i = directory.binarySearch(pos + 1, 0, segments.size)
  // inv() turns a miss back into its insertion point, so -3 becomes 2.
  return if (i >= 0) i else i.inv()
}
