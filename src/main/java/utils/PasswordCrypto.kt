package utils

import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * The password is never sent as typed: it is derived with the salt the identity server hands out
 * for the user (passSalt), PBKDF2 with HMAC-SHA256, and sent Base64-encoded.
 */
object PasswordCrypto {
    /**
     * Changing either value changes every derived result for the same password and salt.
     */
    private const val ITERATIONS = 10000
    private const val KEY_BITS = 256

    fun encrypt(password: String, salt: String): String {
        // The salt must be Base64; a malformed one throws IllegalArgumentException. 256 bits give
        // 32 bytes, which encode to 44 Base64 characters.
        val spec = PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), ITERATIONS, KEY_BITS)
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        return Base64.getEncoder().encodeToString(hash)
    }
}
