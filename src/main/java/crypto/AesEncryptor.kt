/*
 * decrypt reads back what encrypt writes: a 16-byte IV followed by the ciphertext.
 */
package crypto

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES-CBC with a key derived from [seed] (SHA-256); the random IV leads the output. */
class AesEncryptor(seed: String?) {
    /**
     * SHA-256 yields 32 bytes, so the key is AES-256.
     */
    private val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest((seed ?: "").toByteArray()), "AES")

    fun encrypt(data: ByteArray): ByteArray {
        // A fresh IV on each call makes equal inputs encrypt differently.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        return iv + cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data)
    }

    /**
     * For 48 input bytes, bytes 0 to 15 are the IV and bytes 16 to 47 are decrypted.
     */
    fun decrypt(data: ByteArray): ByteArray = cipher(Cipher.DECRYPT_MODE, data.copyOf(16)).doFinal(data, 16, data.size - 16)

    private fun cipher(mode: Int, iv: ByteArray) =
        Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, key, IvParameterSpec(iv)) }
}
