/*
 * Gson request body with a single nullable totpHash string, which is null until set.
 */
package it.synonor.cieidsdk.network.recoverypukdto

import com.google.gson.annotations.SerializedName

data class RecoveryRequest03(
    @SerializedName("totpHash") var totpHash: String? = null
)
