package it.synonor.cieidsdk.network.recoverypukdto

import o7.e_2

data class RecoveryResponse05(
    @e_2(name = "msg") var msg: String? = null,
    @e_2(name = "msgType") var msgType: String? = null,
    @e_2(name = "procedureId") var procedureId: String? = null,
    @e_2(name = "timestamp") var timestamp: String? = null,
    @e_2(name = "result") var result: String? = null,
    @e_2(name = "reason") var reason: String? = null,
    @e_2(name = "address") val address: String? = null,
    @e_2(name = "randomCode") val randomCode: String? = null,
    @e_2(name = "puk") val puk: String? = null,
    @e_2(name = "infoSent") val infoSent: Boolean? = null,
    @e_2(name = "closed") val closed: Boolean? = null,
    @e_2(name = "pukFirstHalfEncrypted") val pukFirstHalfEncrypted: String? = null,
    @e_2(name = "pukSecondHalfEncrypted") val pukSecondHalfEncrypted: String? = null
) {
    /**
     * The string begins with "RecoveryResponse(" and not the class name, so output from the two
     * classes looks the same. It prints infoSent where the other class prints totp, and it shows
     * puk and both encrypted halves in clear text.
     */
    override fun toString(): String {
        return "RecoveryResponse(msg=" + msg + ", msgType=" + msgType + ", procedureId=" + procedureId +
            ", timestamp=" + timestamp + ", result=" + result + ", reason=" + reason + ", address=" + address +
            ", randomCode=" + randomCode + ", puk=" + puk + ", infoSent=" + infoSent + ", closed=" + closed +
            ", pukFirstHalfEncryptedpuk=" + pukFirstHalfEncrypted + ", pukSecondHalfEncrypted=" +
            pukSecondHalfEncrypted + ")"
    }
}
