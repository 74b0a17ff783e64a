/*
 * Reply carrying request status information and a salt that may be null.
 */
package it.synonor.cyrotor.authentication.network.response

import com.google.gson.annotations.SerializedName

data class PassSaltResponse(
    @SerializedName("statusInfo") var statusInfo: StatusInfo,
    @SerializedName("salt") var salt: String?
)
