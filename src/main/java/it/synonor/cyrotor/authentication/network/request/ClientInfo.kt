/*
 * Client details that request bodies embed by default. The language is read from the application
 * each time an instance is built, while the other fields default to fixed strings.
 */
package it.synonor.cyrotor.authentication.network.request

import com.google.gson.annotations.SerializedName
import it.synonor.cyrotor.CyroTorApplication

data class ClientInfo(
    @SerializedName("lang") val lang: String = CyroTorApplication.getLanguage(),
    @SerializedName("platform") val platform: String? = "APP",
    @SerializedName("osType") private val osType: String? = "ANDROID",
    @SerializedName("platformVersion") private val platformVersion: String? = "1.7.20 (195)"
)
