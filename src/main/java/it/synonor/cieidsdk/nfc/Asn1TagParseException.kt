/*
 * Exception carrying only a message, catchable wherever Ias.IasException is caught.
 */
package it.synonor.cieidsdk.nfc

internal class Asn1TagParseException(message: String) : Ias.IasException(message)
