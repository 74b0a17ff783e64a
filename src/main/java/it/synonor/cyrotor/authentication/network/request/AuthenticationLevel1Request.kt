/*
 * First-level login body holding username, password and an optional session, with client details
 * attached; Gson writes each under its annotated key.
 */
package it.synonor.cyrotor.authentication.network.request

import com.google.gson.annotations.SerializedName

data class AuthenticationLevel1Request(
    @SerializedName("username") private val username: String?,
    @SerializedName("password") private val password: String?,
    @SerializedName("session") private val session: String? = null,
    @SerializedName("clientInfo") private val clientInfo: ClientInfo = ClientInfo()
)
