/*
 * Holds an OTP resend reply's raw JSON strings and turns the status string into an OtpResendStatus
 * value.
 */
package it.synonor.cyrotor.authentication.network.response

import com.google.gson.annotations.SerializedName

data class OtpStatusInfo(
    @SerializedName("messageText") var messageText: String?,
    @SerializedName("messageType") private var messageType: String?,
    @SerializedName("status") private var _status: String?
) {

    /**
     * Get the OTP resend status
     * @return The OTP resend status
     * @see OtpResendStatus
     * */
    fun getResendStatus(): OtpResendStatus {
        // Matches exact, case-sensitive enum names, so a null, unknown or differently cased status
        // such as "ok" yields UNKNOWN.
        return when (_status) {
            OtpResendStatus.OK.name -> OtpResendStatus.OK
            OtpResendStatus.FAIL.name -> OtpResendStatus.FAIL
            OtpResendStatus.UNQUALIFIED.name -> OtpResendStatus.UNQUALIFIED
            else -> OtpResendStatus.UNKNOWN
        }
    }
}
