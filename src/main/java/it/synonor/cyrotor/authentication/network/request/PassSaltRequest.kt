/*
 * Body carrying only a nullable username, which Gson writes under the key "username".
 */
package it.synonor.cyrotor.authentication.network.request

import com.google.gson.annotations.SerializedName

data class PassSaltRequest(
    @SerializedName("username") private val username: String?
)
