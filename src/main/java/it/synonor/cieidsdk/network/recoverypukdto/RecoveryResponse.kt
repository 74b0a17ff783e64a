/*
 * Gson maps a recovery reply onto nullable fields, so any key missing from the JSON stays null
 * instead of failing the parse. The first six fields are var and can be changed after parsing, and
 * the rest are val. The toString override lists every field, PUK values included, in the order
 * they are declared.
 */
package it.synonor.cieidsdk.network.recoverypukdto

import com.google.gson.annotations.SerializedName

data class RecoveryResponse(
    @SerializedName("msg") var msg: String? = null,
    @SerializedName("msgType") var msgType: String? = null,
    @SerializedName("procedureId") var procedureId: String? = null,
    @SerializedName("timestamp") var timestamp: String? = null,
    @SerializedName("result") var result: String? = null,
    @SerializedName("reason") var reason: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("randomCode") val randomCode: String? = null,
    @SerializedName("puk") val puk: String? = null,
    @SerializedName("totp") val totp: Boolean? = null,
    @SerializedName("closed") val closed: Boolean? = null,
    @SerializedName("pukFirstHalfEncrypted") val pukFirstHalfEncrypted: String? = null,
    @SerializedName("pukSecondHalfEncrypted") val pukSecondHalfEncrypted: String? = null
) {
    /**
     * Builds the text by string concatenation, so a null field prints as the word null, for
     * example msg=null.
     */
    override fun toString(): String {
        return "RecoveryResponse(msg=" + msg + ", msgType=" + msgType + ", procedureId=" + procedureId +
            ", timestamp=" + timestamp + ", result=" + result + ", reason=" + reason + ", address=" + address +
            ", randomCode=" + randomCode + ", puk=" + puk + ", totp=" + totp + ", closed=" + closed +
            ", pukFirstHalfEncryptedpuk=" + pukFirstHalfEncrypted + ", pukSecondHalfEncrypted=" +
            pukSecondHalfEncrypted + ")"
    }
}
