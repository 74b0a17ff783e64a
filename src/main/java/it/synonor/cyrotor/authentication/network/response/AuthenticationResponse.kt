package it.synonor.cyrotor.authentication.network.response

import com.google.gson.annotations.SerializedName

/**
 * Response to authentication request
 * @param statusInfo Status information
 * @param userInfo User information
 * @param challenge Challenge
 * @param sessionToken Session token
 * @param deviceId Device ID
 * */
data class AuthenticationResponse(
    @SerializedName("statusInfo") var statusInfo: StatusInfo?,
    @SerializedName("userInfo") var userInfo: UserInfo?,
    @SerializedName("challenge") var challenge: String?,
    @SerializedName("sessionToken") var sessionToken: String?,
    @SerializedName("deviceId") var deviceId: String?
)
