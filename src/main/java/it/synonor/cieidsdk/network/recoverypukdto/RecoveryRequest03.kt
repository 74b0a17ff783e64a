package it.synonor.cieidsdk.network.recoverypukdto

import o7.e_2

/**
 * Holds only totpHash, which stays null unless it is set.
 */
data class RecoveryRequest03(
    @e_2(name = "totpHash") var totpHash: String? = null
)
