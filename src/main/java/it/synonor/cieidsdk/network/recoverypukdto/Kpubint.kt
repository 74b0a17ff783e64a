package it.synonor.cieidsdk.network.recoverypukdto

import o7.e_2

/**
 * Both fields are nullable strings, so an absent key leaves null.
 */
data class Kpubint(
    @e_2(name = "modulus") val modulus: String? = null,
    @e_2(name = "exponent") val exponent: String? = null
)
