/*
 * Carries modulus and exponent strings that Gson maps from matching JSON keys; absent keys leave
 * null.
 */
package it.synonor.cieidsdk.network.recoverypukdto

import com.google.gson.annotations.SerializedName

data class Kpubdev(
    @SerializedName("modulus")
    val modulus: String? = null,
    @SerializedName("exponent")
    val exponent: String? = null
)
