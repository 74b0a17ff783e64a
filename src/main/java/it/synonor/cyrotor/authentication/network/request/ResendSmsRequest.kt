package it.synonor.cyrotor.authentication.network.request

import h6.c_2

/**
 * Request to resend SMS
 * @param sessionToken Session token
 * @param clientInfo Client information
 * */
data class ResendSmsRequest(
    @c_2("sessionToken") val sessionToken: String?,
    @c_2("clientInfo") val clientInfo: ClientInfo = ClientInfo()
)
