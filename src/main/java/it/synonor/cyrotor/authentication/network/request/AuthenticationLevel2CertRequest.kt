/*
 * Body for second-level certificate login: session, NUN, Base64 OTP hash and challenge signature,
 * all nullable, plus a fresh ClientInfo by default.
 */
package it.synonor.cyrotor.authentication.network.request

import com.google.gson.annotations.SerializedName

data class AuthenticationLevel2CertRequest(
    @SerializedName("session") private val session: String?,
    @SerializedName("NUN") private val nun: String?,
    @SerializedName("otpHashB64") private val otpHashB64: String?,
    @SerializedName("challengeSignature") private val challengeSignature: String?,
    @SerializedName("clientInfo") private val clientInfo: ClientInfo = ClientInfo()
)
