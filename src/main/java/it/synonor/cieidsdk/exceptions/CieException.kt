/*
 * Open base exception with no message, so callers can catch all its subtypes together.
 */
package it.synonor.cieidsdk.exceptions

open class CieException : Exception()
