/*
 * Sealed base for push payloads, so subtypes can only be declared in this package and module.
 */
package app.push

sealed class PushData {
    abstract val title: String?
    abstract val body: String?
}
