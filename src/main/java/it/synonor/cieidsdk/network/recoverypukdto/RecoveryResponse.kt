package it.synonor.cieidsdk.network.recoverypukdto

import o7.e_2

data class RecoveryResponse(
    @e_2(name = "msg") var msg: String? = null,
    @e_2(name = "msgType") var msgType: String? = null,
    @e_2(name = "procedureId") var procedureId: String? = null,
    @e_2(name = "timestamp") var timestamp: String? = null,
    @e_2(name = "result") var result: String? = null,
    @e_2(name = "reason") var reason: String? = null,
    @e_2(name = "address") val address: String? = null,
    @e_2(name = "randomCode") val randomCode: String? = null,
    @e_2(name = "puk") val puk: String? = null,
    @e_2(name = "totp") val totp: Boolean? = null,
    @e_2(name = "closed") val closed: Boolean? = null,
    @e_2(name = "pukFirstHalfEncrypted") val pukFirstHalfEncrypted: String? = null,
    @e_2(name = "pukSecondHalfEncrypted") val pukSecondHalfEncrypted: String? = null
) {
    /**
     * Overrides the data class toString and prints puk and both encrypted halves in clear text, so
     * a log of this object exposes them. The label for pukFirstHalfEncrypted reads
     * "pukFirstHalfEncryptedpuk", so any parser of these strings has to match that text.
     */
    override fun toString(): String {
        return "RecoveryResponse(msg=" + msg + ", msgType=" + msgType + ", procedureId=" + procedureId +
            ", timestamp=" + timestamp + ", result=" + result + ", reason=" + reason + ", address=" + address +
            ", randomCode=" + randomCode + ", puk=" + puk + ", totp=" + totp + ", closed=" + closed +
            ", pukFirstHalfEncryptedpuk=" + pukFirstHalfEncrypted + ", pukSecondHalfEncrypted=" +
            pukSecondHalfEncrypted + ")"
    }
}
