/*
 * Encodes bytes as standard Base64 with every '=' padding character stripped.
 */
package app.auth2

import okio.ByteString

fun ByteString.toBase64Unpadded(): String {
    return removePadding()
}

private fun ByteString.removePadding(): String {
    return base64().replace("=", "")
}
