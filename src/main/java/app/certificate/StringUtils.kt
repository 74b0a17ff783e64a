/*
 * Returns the receiver, or the empty string when it is null.
 */
package app.certificate

fun String?.nullToEmpty(): String {
    return if (this.isNullOrEmpty()) "" else this
}
