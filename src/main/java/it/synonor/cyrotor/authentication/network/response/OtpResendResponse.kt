package it.synonor.cyrotor.authentication.network.response

import com.google.gson.annotations.SerializedName

/**
 * Response of OTP resend request
 * @param statusInfo Status of the request
 * */
data class OtpResendResponse(
    @SerializedName("statusInfo") var statusInfo: OtpStatusInfo?
)
