package it.synonor.cyrotor.authentication.network.response

/**
 * Status of OTP resend request
 * */
enum class OtpResendStatus {
    /**
     * Names are compared against the raw status string, so renaming breaks matching.
     */
    OK,
    FAIL,
    UNQUALIFIED,
    UNKNOWN
}
