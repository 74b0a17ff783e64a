/*
 * Body for step two of device certification: a nullable session token, a required Base64 OTP hash
 * and client info, keyed as annotated.
 */
package it.synonor.cyrotor.authentication.network.request

import com.google.gson.annotations.SerializedName

data class DeviceCertStep2Request(
    @SerializedName("sessionToken") private val sessionToken: String?,
    @SerializedName("otpHashB64") private val otpHashB64: String,
    @SerializedName("clientInfo") private val clientInfo: ClientInfo = ClientInfo()
)
