/*
 * Holds values read from a QR code, and every field may be null.
 */
package link.qr

import android.text.TextUtils

data class QrValueInfo(
    val url: String? = null,
    val host: String? = null,
    val opId: String? = null,
    val opType: String? = null,
    val spName: String? = null,
    val idpName: String? = null,
    val userID: String? = null,
    var opText: String? = null,
    var splogo: String? = null,
    val challenge: String? = null,
    var level: String? = null
) {
    /**
     * Returns true only when opId and url are both non-null and non-empty. No other field is
     * checked.
     */
    fun hasRequiredFields(): Boolean {
        return !TextUtils.isEmpty(opId) && !TextUtils.isEmpty(url)
    }

    companion object
}
