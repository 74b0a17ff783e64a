package it.synonor.cyrotor.authentication.network.response

import h6.c_2

/**
 * Status information response
 * @param statusInfo Status information
 * */
data class StatusInfoResponse(
    @c_2("statusInfo") var statusInfo: StatusInfo?
)
