package it.synonor.cieidsdk.network.recoverypukdto

import o7.e_2

/**
 * platform defaults to "ANDROID" unless a caller sets it, while the other fields default to null.
 */
data class RecoveryRequest01(
    @e_2(name = "kpubint") var kpubint: Kpubint? = null,
    @e_2(name = "kpubdevX509") var kpubdevX509: String? = null,
    @e_2(name = "sod") var sod: String? = null,
    @e_2(name = "platform") var platform: String? = "ANDROID"
)
