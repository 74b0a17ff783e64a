package app.push

import app.response.UpdateDeviceResponse
import network.device.UpdateDeviceRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT

/** The identity server's device API: registers the device's push token and push certificate. */
interface DeviceApi {
    /**
     * Because the result is a Retrofit Response, an HTTP error status returns with isSuccessful
     * false rather than throwing. Only transport failures throw.
     */
    @PUT("api/app/v1/deviceUpdate")
    suspend fun updateDevice(@Body request: UpdateDeviceRequest): Response<UpdateDeviceResponse>
}
