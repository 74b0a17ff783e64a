package it.synonor.cyrotor.authentication.network.response

import h6.c_2

/**
 * cf and nun are private with no accessors shown.
 */
data class UserInfo(
    @c_2("CF") private var cf: String?,
    @c_2("NUN") private var nun: String?,
    @c_2("NIS") var nis: String?,
    @c_2("firstName") var firstName: String?
)
