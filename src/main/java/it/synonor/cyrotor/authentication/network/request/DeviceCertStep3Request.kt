/*
 * Body for step three of device certification. The session token, device name and platform are
 * required, while the certificate, challenge signature and model may be null. The fields are
 * private, yet Gson still serializes them by reflection.
 */
package it.synonor.cyrotor.authentication.network.request

import com.google.gson.annotations.SerializedName

data class DeviceCertStep3Request(
    @SerializedName("sessionToken") private val sessionToken: String,
    @SerializedName("deviceName") private val deviceName: String,
    @SerializedName("softCertificate") private val softCertificate: String?,
    @SerializedName("challengeSignature") private val challengeSignature: String?,
    @SerializedName("deviceModel") private val deviceModel: String?,
    @SerializedName("devicePlatform") private val devicePlatform: String,
    @SerializedName("clientInfo") private val clientInfo: ClientInfo = ClientInfo()
)
