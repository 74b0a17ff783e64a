/*
 * Has the same shape as RecoveryResponse, except that a Boolean infoSent takes the place of totp.
 * Gson leaves any absent key null, the first six fields are var, and the rest are val.
 */
package it.synonor.cieidsdk.network.recoverypukdto

import com.google.gson.annotations.SerializedName

data class RecoveryResponse05(
    @SerializedName("msg") var msg: String? = null,
    @SerializedName("msgType") var msgType: String? = null,
    @SerializedName("procedureId") var procedureId: String? = null,
    @SerializedName("timestamp") var timestamp: String? = null,
    @SerializedName("result") var result: String? = null,
    @SerializedName("reason") var reason: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("randomCode") val randomCode: String? = null,
    @SerializedName("puk") val puk: String? = null,
    @SerializedName("infoSent") val infoSent: Boolean? = null,
    @SerializedName("closed") val closed: Boolean? = null,
    @SerializedName("pukFirstHalfEncrypted") val pukFirstHalfEncrypted: String? = null,
    @SerializedName("pukSecondHalfEncrypted") val pukSecondHalfEncrypted: String? = null
) {
    /**
     * Joins every field in the order declared, so a null field prints as the word null, for
     * example infoSent=null.
     */
    override fun toString(): String {
        return "RecoveryResponse(msg=" + msg + ", msgType=" + msgType + ", procedureId=" + procedureId +
            ", timestamp=" + timestamp + ", result=" + result + ", reason=" + reason + ", address=" + address +
            ", randomCode=" + randomCode + ", puk=" + puk + ", infoSent=" + infoSent + ", closed=" + closed +
            ", pukFirstHalfEncryptedpuk=" + pukFirstHalfEncrypted + ", pukSecondHalfEncrypted=" +
            pukSecondHalfEncrypted + ")"
    }
}
