package app.response

import com.google.gson.annotations.SerializedName
import it.synonor.cyrotor.authentication.network.response.StatusInfo

/** Answer of DeviceApi.updateDevice. */
data class UpdateDeviceResponse(
    @SerializedName("statusInfo") val statusInfo: StatusInfo?
)
