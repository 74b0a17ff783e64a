package it.synonor.cyrotor.authentication.network.response

import com.google.gson.annotations.SerializedName

/**
 * Status information response
 * @param statusInfo Status information
 * */
data class StatusInfoResponse(
    @SerializedName("statusInfo") var statusInfo: StatusInfo?
)
