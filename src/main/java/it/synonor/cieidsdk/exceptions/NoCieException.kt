/*
 * CieException subtype with no message, so callers can tell it apart only by its type.
 */
package it.synonor.cieidsdk.exceptions

class NoCieException : CieException()
