/*
 * Gson maps the JSON keys modulus and exponent to nullable strings, and both default to null.
 */
package it.synonor.cieidsdk.network.recoverypukdto

import com.google.gson.annotations.SerializedName

data class Kpubint(
    @SerializedName("modulus") val modulus: String? = null,
    @SerializedName("exponent") val exponent: String? = null
)
