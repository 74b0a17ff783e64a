package app.certificate

import java.security.MessageDigest
import java.util.Base64

/** The one-time code is sent only as its SHA-256 hash, Base64-encoded (otpHashB64). */
object CertificateHelper {
    /**
     * toByteArray encodes UTF-8; the 32 digest bytes always give 44 padded Base64 characters.
     */
    fun encode(otp: String): String =
        Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(otp.toByteArray()))
}
