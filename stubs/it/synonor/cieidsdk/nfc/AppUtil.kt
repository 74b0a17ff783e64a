// Stand-in for the card SDK's byte helpers (the card maker's library, not served anywhere).
package it.synonor.cieidsdk.nfc

object AppUtil {
    /** "0c05" -> [0x0c, 0x05]. */
    fun hexToBytes(hex: String): ByteArray = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
