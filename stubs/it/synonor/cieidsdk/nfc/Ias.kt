// Stand-in for the card SDK's IAS layer (the card maker's library, not served anywhere): only the
// exception type that the app's Asn1TagParseException extends.
package it.synonor.cieidsdk.nfc

class Ias {
    open class IasException(message: String) : Exception(message)
}
