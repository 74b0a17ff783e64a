/*
 * Holds an authentication push: title and body plus its challenge, session token, OTP and OIDC
 * flag.
 */
package app.push

data class AuthPushData(
    override val title: String?,
    override val body: String?,
    val type: String?,
    val challenge: String?,
    val clientSessionToken: String?,
    val otpBase64: String?,
    val isOIDC: Boolean
) : PushData() {
}
