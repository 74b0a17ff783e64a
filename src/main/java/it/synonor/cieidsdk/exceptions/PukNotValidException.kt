/*
 * Has the same shape as PinNotValidException: a CieException subtype with an attempts count for
 * the catcher.
 */
package it.synonor.cieidsdk.exceptions

class PukNotValidException(val attempts: Int) : CieException()
