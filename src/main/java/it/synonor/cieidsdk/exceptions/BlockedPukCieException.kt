/*
 * Marks a blocked PUK as a CieException subtype with no message or data.
 */
package it.synonor.cieidsdk.exceptions

class BlockedPukCieException : CieException()
