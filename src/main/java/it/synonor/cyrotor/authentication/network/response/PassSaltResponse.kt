package it.synonor.cyrotor.authentication.network.response

import h6.c_2

/**
 * statusInfo is non-null in Kotlin, but reflective deserialization may still leave it null.
 */
data class PassSaltResponse(
    @c_2("statusInfo") var statusInfo: StatusInfo,
    @c_2("salt") var salt: String?
)
