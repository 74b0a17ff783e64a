/*
 * Marks a blocked PIN as a CieException subtype with no message or data.
 */
package it.synonor.cieidsdk.exceptions

class BlockedPinException : CieException()
