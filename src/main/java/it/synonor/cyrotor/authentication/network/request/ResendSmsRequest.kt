package it.synonor.cyrotor.authentication.network.request

import com.google.gson.annotations.SerializedName

/**
 * Request to resend SMS
 * @param sessionToken Session token
 * @param clientInfo Client information
 * */
data class ResendSmsRequest(
    @SerializedName("sessionToken") val sessionToken: String?,
    @SerializedName("clientInfo") val clientInfo: ClientInfo = ClientInfo()
)
