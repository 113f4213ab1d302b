package app.crypto

import java.nio.charset.Charset
import javax.crypto.Cipher

/** The AES cipher (CBC, PKCS#5 padding) that decrypts the fingerprint data, and its text charset. */
class AesCipherHelper {

    fun createCipher(): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

    fun utf8Charset(): Charset = Charsets.UTF_8
}
