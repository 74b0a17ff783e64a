/*
 * Links authentication push fields to their string keys in the payload.
 */
package app.push

enum class AuthPushField(val key: String) {
    CRYPTED_CHALLENGE("otpCrypted"),
    SESSION("clientSessionToken")
}
