/*
 * Request body for updating a device. The Gson keys are fixed by SerializedName, so renaming a
 * property leaves the JSON unchanged.
 */
package network.device

import com.google.gson.annotations.SerializedName
import it.synonor.cyrotor.authentication.network.request.ClientInfo

data class UpdateDeviceRequest(
    @SerializedName("clientInfo") val clientInfo: ClientInfo?,
    @SerializedName("deviceId") val deviceId: String?,
    @SerializedName("pushToken") val pushToken: String?,
    @SerializedName("encryptionPubCert") val encryptionPubCert: String?,
    @SerializedName("signature") val signature: String?,
)
