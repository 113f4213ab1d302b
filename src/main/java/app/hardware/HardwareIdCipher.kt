/*
 * Encrypts and decrypts a hardware id through the injected HardwareIdCrypto, but only while a
 * secret is set. With a null secret, decryption yields null and encryption hands back the
 * identification unchanged.
 */
package app.hardware

import app.identification.HardwareIdentification

open class HardwareIdCipher(
    private var secret: String?,
    private val crypto: HardwareIdCrypto,
) {

    open fun decryptHardwareId(
        encryptedHardwareId: String,
        salt: String,
        iv: String,
    ): String? {
        // The secret is read once per call, so the null check and the value passed to decrypt
        // always agree.
        return secret?.let {
            crypto.decrypt(
                encryptedHardwareId = encryptedHardwareId,
                secret = it,
                salt = salt,
                iv = iv
            )
        }
    }

    open fun encryptIdentification(hardwareIdentification: HardwareIdentification): HardwareIdentification {
        // Without a secret, the elvis fallback returns the caller's object untouched rather than a
        // copy.
        return secret?.let { secretValue ->
            crypto.encrypt(
                hardwareId = hardwareIdentification.hardwareId,
                secret = secretValue
            ).run encryption@{
                // The encrypt result is read by the keys "encryptedValue", "salt" and "iv", and
                // each one is copied into the matching field of a new identification.
                hardwareIdentification.copy(
                    encryptedValue = this@encryption["encryptedValue"],
                    salt = this@encryption["salt"],
                    iv = this@encryption["iv"]
                )
            }
        } ?: hardwareIdentification
    }
}
