/*
 * Declares the Retrofit endpoints for the login and device-certification exchanges; Retrofit
 * builds the implementation from these annotations, so each call's HTTP verb, relative path and
 * parameter binding are defined only here. All nine are suspend functions returning Response, so a
 * non-success HTTP status comes back as a Response for the caller to inspect rather than as an
 * exception, while transport failures still throw. Eight send a single request object as the body;
 * the delete call instead puts its token in the path and sends query parameters.
 */
package app.network

import it.synonor.cyrotor.authentication.network.request.AuthenticationLevel1Request
import it.synonor.cyrotor.authentication.network.request.AuthenticationLevel2CertRequest
import it.synonor.cyrotor.authentication.network.request.DeviceCertStep2Request
import it.synonor.cyrotor.authentication.network.request.DeviceCertStep3Request
import it.synonor.cyrotor.authentication.network.request.PassSaltRequest
import it.synonor.cyrotor.authentication.network.request.ResendSmsRequest
import it.synonor.cyrotor.authentication.network.response.AuthenticationResponse
import it.synonor.cyrotor.authentication.network.response.OtpResendResponse
import it.synonor.cyrotor.authentication.network.response.PassSaltResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.Response

interface AuthenticationApi {
    /**
     * The paths have no leading slash, so Retrofit resolves them relative to the base URL's path
     * rather than replacing it.
     */
    @POST("api/app/v1/passSalt")
    suspend fun passSalt(@Body passSaltRequest: PassSaltRequest): Response<PassSaltResponse>

    @POST("api/app/v1/loginL2Cert")
    suspend fun loginL2Cert(@Body authenticationLevel2CertRequest: AuthenticationLevel2CertRequest): Response<AuthenticationResponse>

    @POST("api/app/v1/deviceCertificationStep1")
    suspend fun deviceCertificationStep1(@Body authenticationLevel1Request: AuthenticationLevel1Request): Response<AuthenticationResponse>

    /**
     * Takes the same body type as loginL2Cert; only the endpoint path differs.
     */
    @POST("api/app/v1/loginL2s2")
    suspend fun loginL2S2(@Body authenticationLevel2CertRequest: AuthenticationLevel2CertRequest): Response<AuthenticationResponse>

    /**
     * This is the only PUT; every other call that sends a body uses POST.
     */
    @PUT("api/app/v1/deviceOtpResend")
    suspend fun deviceOtpResend(@Body resendSmsRequest: ResendSmsRequest): Response<OtpResendResponse>

    @POST("api/app/v1/loginL1")
    suspend fun loginL1(@Body authenticationLevel1Request: AuthenticationLevel1Request): Response<AuthenticationResponse>

    @POST("api/app/v1/deviceCertificationStep2")
    suspend fun deviceCertificationStep2(@Body deviceCertStep2Request: DeviceCertStep2Request): Response<AuthenticationResponse>

    @POST("api/app/v1/deviceCertificationStep3")
    suspend fun deviceCertificationStep3(@Body deviceCertStep3Request: DeviceCertStep3Request): Response<AuthenticationResponse>

    /**
     * sessionToken is URL-encoded into the path segment. Retrofit leaves a null query value out of
     * the URL, so a caller that omits platform sends only lang. The Unit body means only the
     * status matters.
     */
    @DELETE("api/app/v1/deviceCertification/{sessionToken}")
    suspend fun deleteDeviceCertification(
        @Path("sessionToken") sessionToken: String,
        @Query("platform") platform: String? = null,
        @Query("lang") lang: String,
    ): Response<Unit>
}
