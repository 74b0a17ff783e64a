/*
 * Maps the JSON keys CF, NUN, NIS and firstName; cf and nun are private and unreadable outside the
 * class.
 */
package it.synonor.cyrotor.authentication.network.response

import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("CF") private var cf: String?,
    @SerializedName("NUN") private var nun: String?,
    @SerializedName("NIS") var nis: String?,
    @SerializedName("firstName") var firstName: String?
)
