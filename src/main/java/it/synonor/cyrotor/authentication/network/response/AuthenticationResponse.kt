package it.synonor.cyrotor.authentication.network.response

import h6.c_2

/**
 * Response to authentication request
 * @param statusInfo Status information
 * @param userInfo User information
 * @param challenge Challenge
 * @param sessionToken Session token
 * @param deviceId Device ID
 * */
data class AuthenticationResponse(
    @c_2("statusInfo") var statusInfo: StatusInfo?,
    @c_2("userInfo") var userInfo: UserInfo?,
    @c_2("challenge") var challenge: String?,
    @c_2("sessionToken") var sessionToken: String?,
    @c_2("deviceId") var deviceId: String?
)
