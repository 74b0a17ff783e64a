package it.synonor.cieidsdk.network.recoverypukdto

import x6.a_2

/**
 * Both fields default to null, so a payload missing either key still deserializes.
 */
data class Kpubdev(
    @a_2(name = "modulus")
    val modulus: String? = null,
    @a_2(name="exponent")
    val exponent: String? = null
)
