package it.synonor.cyrotor.authentication.network.response

import h6.c_2

/**
 * Response of OTP resend request
 * @param statusInfo Status of the request
 * */
data class OtpResendResponse(
    @c_2("statusInfo") var statusInfo: OtpStatusInfo?
)
