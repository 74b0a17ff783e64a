/*
 * Links each push kind to its string key, "auth" or "info".
 */
package app.push

enum class PushType(val key: String) {
    AUTH("auth"),
    INFO("info")
}
