/*
 * Returns the value for key, or null when getValue throws because the key is absent.
 */
package app.ui

fun <K, V> Map<K, V>.getOrNull(key: K): V? {
    return try {
        getValue(key)
    } catch (e: Exception) {
        null
    }
}
