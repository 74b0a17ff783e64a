/*
 * Gives the exception's localized message, or a fixed fallback when it is null.
 */
package app.ui

val Exception.errorMessage: String
    get() {
        return this.localizedMessage ?: "Unknown error"
    }
