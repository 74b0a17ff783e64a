/*
 * Gson request body that holds a Kpubint and two nullable strings, plus platform, which is
 * "ANDROID" unless reassigned.
 */
package it.synonor.cieidsdk.network.recoverypukdto

import com.google.gson.annotations.SerializedName

data class RecoveryRequest01(
    @SerializedName("kpubint") var kpubint: Kpubint? = null,
    @SerializedName("kpubdevX509") var kpubdevX509: String? = null,
    @SerializedName("sod") var sod: String? = null,
    @SerializedName("platform") var platform: String? = "ANDROID"
)
