/*
 * Counts how many UTF-16 chars the first code points of a UTF-8 byte array take, beside small hex
 * and buffer helpers. utf8Prefix decodes one code point per step, adding one char below U+10000
 * and two above. It returns the running count as soon as codePointCount points are read, so later
 * bytes are never checked. Earlier malformed, overlong, surrogate or out-of-range sequences, or
 * control characters other than LF and CR, give -1.
 */
package buffer.internal

import okio.Buffer
import okio.ByteString

/**
 * Returns the number of UTF-16 chars taken by the first [codePointCount] code points of [bs], or -1 if a
 * disallowed character or a malformed sequence comes first.
 */
internal fun utf8Size(bs: ByteArray, codePointCount: Int): Int {
  return utf8Prefix(bs, codePointCount)
}

internal fun hexDigitToInt(c: Char): Int {
  return hexDigitToIntImpl(c)
}

internal val HEX_DIGIT_CHARS: CharArray =
  charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

/**
 * Copies byteCount bytes of this string's data, starting at offset, into buffer.
 */
internal fun ByteString.commonWrite(buffer: Buffer, offset: Int, byteCount: Int) {
  buffer.write(data, offset, byteCount)
}

/**
 * Accepts either case, so 'b' and 'B' both give 11; any other character throws
 * IllegalArgumentException.
 */
private fun hexDigitToIntImpl(c: Char): Int = when (c) {
  in '0'..'9' -> c - '0'
  in 'a'..'f' -> c - 'a' + 10
  in 'A'..'F' -> c - 'A' + 10
  else -> throw IllegalArgumentException("Unexpected hex digit: $c")
}

// Returns the number of UTF-16 chars taken by the first "codePointCount" code points of "s".
// Returns -1 if a control character other than '\n' and '\r', or U+FFFD, comes first, or if the bytes are malformed
// before "codePointCount" code points were read.
private fun utf8Prefix(s: ByteArray, codePointCount: Int): Int {
  val length = s.size
  // i indexes bytes, c counts code points started, and charCount sums UTF-16 chars for the points
  // accepted so far.
  var i = 0
  var c = 0
  var charCount = 0

  /* This loop always progress one character at a time */
  while (i < length) {
    val b = s[i].toInt()
    if (b >= 0) {
      /* One byte char */
      if (c++ == codePointCount) {
        return charCount
      }
      if ((b != 10 && b != 13 && (b in 0..31 || b in 127..159)) || b == 0xFFFD) {
        return -1
      }
      charCount += if (b < 0x10000) 1 else 2
      i++

      /* Read out a quick sequence of one byte char */
      while (i < length && s[i].toInt() >= 0) {
        val b0 = s[i].toInt()
        i++
        if (c++ == codePointCount) {
          return charCount
        }
        if ((b0 != 10 && b0 != 13 && (b0 in 0..31 || b0 in 127..159)) || b0 == 0xFFFD) {
          return -1
        }
        charCount += if (b0 < 0x10000) 1 else 2
      }
      continue
    }

    // Bytes are signed, so an arithmetic shift of a 110xxxxx lead byte gives -2; for example 0xC3
    // is -61, and -61 shr 5 is -2.
    if (b shr 5 == -0x2) {
      /* Two byte char */
      if (length <= i + 1) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }

      val b1 = s[i + 1].toInt()
      if ((b1 and 0xC0) != 0x80) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }

      // XOR with the shifted lead byte and 0xF80 cancels the marker bits and sign extension, so
      // bytes C3 A9 give 0xE9; results below 0x80 are overlong.
      val ch = b1 xor 0xF80 xor (b shl 6)
      if (ch < 0x80) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }

      if (c++ == codePointCount) {
        return charCount
      }
      if ((ch != 10 && ch != 13 && (ch in 0..31 || ch in 127..159)) || ch == 0xFFFD) {
        return -1
      }
      charCount += if (ch < 0x10000) 1 else 2
      i += 2
      continue
    }

    if (b shr 4 == -0x2) {
      /* Three byte char */
      if (length <= i + 2) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }

      val b1 = s[i + 1].toInt()
      if ((b1 and 0xC0) != 0x80) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }

      val b2 = s[i + 2].toInt()
      if ((b2 and 0xC0) != 0x80) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }

      // The same XOR decoding for three bytes; values below 0x800 are overlong, and surrogate
      // values are rejected.
      val ch: Int = b2 xor 0xFFFE1F80.toInt() xor (b1 shl 6) xor (b shl 12)
      if (ch < 0x800) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }
      if (ch in 0xD800..0xDFFF) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }

      if (c++ == codePointCount) {
        return charCount
      }
      if ((ch != 10 && ch != 13 && (ch in 0..31 || ch in 127..159)) || ch == 0xFFFD) {
        return -1
      }
      charCount += if (ch < 0x10000) 1 else 2
      i += 3
      continue
    }

    if (b shr 3 == -0x2) {
      /* Four byte char */
      if (length <= i + 3) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }

      val b1 = s[i + 1].toInt()
      if ((b1 and 0xC0) != 0x80) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }

      val b2 = s[i + 2].toInt()
      if ((b2 and 0xC0) != 0x80) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }

      val b3 = s[i + 3].toInt()
      if ((b3 and 0xC0) != 0x80) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }

      // Valid four-byte points lie in 0x10000..0x10FFFF, so anything above, any surrogate or any
      // overlong value below 0x10000 is malformed.
      val uc: Int = b3 xor 0x381F80 xor (b2 shl 6) xor (b1 shl 12) xor (b shl 18)
      if (uc > 0x10FFFF) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }             /* outside range of Unicode */
      }
      if (uc in 0xD800..0xDFFF) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }
      if (uc < 0x10000) {
        return if (c == codePointCount) {
          charCount
        } else {
          -1
        }
      }

      if (c++ == codePointCount) {
        return charCount
      }
      if ((uc != 10 && uc != 13 && (uc in 0..31 || uc in 127..159)) || uc == 0xFFFD) {
        return -1
      }
      // Every accepted four-byte point is at least 0x10000, so it adds two chars, a surrogate
      // pair.
      charCount += if (uc < 0x10000) 1 else 2
      i += 4
      continue
    }

    // Any other lead byte, such as a stray continuation byte, ends the scan like malformed input.
    return if (c == codePointCount) {
      charCount
    } else {
      -1
    }
  }

  // Running out of bytes before codePointCount points returns the char count of the whole array.
  return charCount
}
