package buffer.internal

import okio.Buffer
import okio.Options
import buffer.internal.Segment
import okio.asUtf8ToByteArray

/**
 * The lowercase characters that are used to encode the byte.
 */
public val HEX_DIGIT_BYTES: ByteArray = "0123456789abcdef".asUtf8ToByteArray()

/**
 * Consumes one line plus its terminator, where newline is the index of its '\n'. A '\r' just
 * before it is dropped too: for "ab\r\n" and newline 3, this reads "ab" and skips 2 bytes.
 */
internal fun Buffer.readUtf8Line(newline: Long): String {
  return when {
    // The newline > 0 guard keeps a '\n' at index 0 from reading index -1.
    newline > 0 && this[newline - 1] == '\r'.code.toByte() -> {
      // Read everything until '\r\n', then skip the '\r\n'.
      val result = readUtf8(newline - 1L)
      skip(2L)
      result
    }
    else -> {
      // Read everything until '\n', then skip the '\n'.
      val result = readUtf8(newline)
      skip(1L)
      result
    }
  }
}

/**
 * Walks the trie of [options] over the bytes of this buffer without consuming them.
 *
 * Returns the index of the option this buffer starts with. When the bytes stop matching, returns the index of the
 * last option met on the way that is a prefix of the buffer, or -1 if there is none. Returns -2 if [selectTruncated]
 * is true and the buffer ends before an option is matched.
 *
 * Matching continues across buffer segments: if a segment ends inside an option, the next segment is checked.
 */
internal fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean = false): Int {
  // With no segment, nothing can match.
  val head = this.head ?: return if (selectTruncated) -2 else -1

  var s: Segment? = head
  var data = head.data
  var pos = head.pos
  var limit = head.limit

  val trie = options.trie
  var triePos = 0

  var prefixIndex = -1
  navigateTrie@ while (true) {
    // Each trie node starts with two ints. A negative first int means scan that many bytes; a
    // positive one means select among that many choices. The second int is the index of an option
    // ending here, or -1.
    val scanOrSelect = trie[triePos++]

    val possiblePrefixIndex = trie[triePos++]
    if (possiblePrefixIndex != -1) {
      prefixIndex = possiblePrefixIndex
    }

    val nextStep: Int

    if (s == null) {
      break@navigateTrie // We are out of data. Break.
    } else if (scanOrSelect < 0) {
      // Scan: take multiple bytes from the buffer and the trie, looking for any mismatch.
      val scanByteCount = -1 * scanOrSelect
      val trieLimit = triePos + scanByteCount
      while (true) {
        // Masks to 0..255 because the trie stores bytes unsigned.
        val byte = data[pos++].toInt() and 0xff
        if (byte != trie[triePos++]) return prefixIndex // Fail 'cause we found a mismatch.
        val scanComplete = triePos == trieLimit
        if (pos == limit) {
          // We have exhausted the segment. Move to the next segment.
          s = s!!.next!!
          pos = s.pos
          data = s.data
          limit = s.limit

          // The segment list is circular, so coming back to head means the buffer is used up.
          if (s === head) {
            // We have exhausted the final segment. Only match a complete scan option.
            if (!scanComplete) break@navigateTrie // Expected more data. Break.
            s = null
          }
        }
        if (scanComplete) {
          nextStep = trie[triePos]
          break
        }
      }
    } else {
      // Select: take one byte from the buffer and find a match in the trie.
      val selectChoiceCount = scanOrSelect
      val selectByte = data[pos++].toInt() and 0xff
      val selectLimit = triePos + selectChoiceCount
      while (true) {
        if (triePos == selectLimit) return prefixIndex // Fail 'cause we didn't find a match.
        if (selectByte == trie[triePos]) {
          nextStep = trie[triePos + selectChoiceCount]

          if (pos == limit) {
            // We have exhausted the segment. Move to the next segment.
            s = s!!.next!!
            pos = s.pos
            data = s.data
            limit = s.limit
            if (s === head) {
              s = null // No more segments! The next trie node will be our last.
            }
          }
          break
        }
        triePos++
      }
    }

    if (nextStep >= 0) return nextStep // We have matched a complete option. Return it!
    // A negative step is the negated trie offset of the next node.
    triePos = -nextStep // Continue the search at another trie node.
  }

  // Out of data mid-option: -2 tells the caller more bytes could still match.
  return if (selectTruncated) -2 else prefixIndex // We did not find a match or a prefix.
}
