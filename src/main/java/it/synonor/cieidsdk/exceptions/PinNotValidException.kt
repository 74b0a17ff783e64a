/*
 * CieException subtype whose attempts count can be read by whoever catches it.
 */
package it.synonor.cieidsdk.exceptions

class PinNotValidException(val attempts: Int) : CieException()
