/*
 * Declares the Retrofit calls of a PUK recovery procedure under the repuks resource, each
 * returning an RxJava Observable of the full Retrofit Response. Every call fixes its message type
 * as a msgType literal in the path, and Retrofit appends the other query parameters after it. Only
 * startRecovery has no procedureId, so it is the call that does not need one from an earlier
 * response. All path and query values are marked encoded, so callers must percent-encode them
 * first.
 */
package app.network2

import io.reactivex.rxjava3.core.Observable

import it.synonor.cieidsdk.network.recoverypukdto.RecoveryRequest01
import it.synonor.cieidsdk.network.recoverypukdto.RecoveryRequest03
import it.synonor.cieidsdk.network.recoverypukdto.RecoveryResponse
import it.synonor.cieidsdk.network.recoverypukdto.RecoveryResponse05

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface RecoveryApi {

    @Headers(
        "Content-Type: application/vnd.cnsd.api.repukbo.v1+json",
        "Accept: application/vnd.cnsd.api.repukbo.v1+json",
    )
    /**
     * Sends a RecoveryRequest03 body for an existing procedure; both Content-Type and Accept use
     * the vendor JSON media type.
     */
    @PUT("repuks/{procedureId}?msgType=A03")
    fun updateRecovery(
        @Path("procedureId", encoded = true) procedureId: String,
        @Body recoveryRequest: RecoveryRequest03,
        @Query("nun", encoded = true) nun: String,
        @Query("lng", encoded = true) lng: String,
    ): Observable<Response<RecoveryResponse>>

    @Headers(
        "Content-Type: application/vnd.cnsd.api.repukbo.v1+json",
        "Accept: application/vnd.cnsd.api.repukbo.v1+json",
    )
    /**
     * Every value here travels in the query string, and the body defaults to a bare Any() so
     * callers can leave it out.
     */
    @PUT("repuks/{procedureId}/address?msgType=A08")
    fun step2Recovery08(
        @Path("procedureId", encoded = true) procedureId: String,
        @Query("nun", encoded = true) nun: String,
        @Query("nis", encoded = true) nis: String,
        @Query("addressSms", encoded = true) addressSms: String,
        @Query("addressEmail", encoded = true) addressEmail: String,
        @Query("lng", encoded = true) lng: String,
        @Body body: Any = Any(),
    ): Observable<Response<RecoveryResponse>>

    @Headers(
        "Accept: application/vnd.cnsd.api.repukbo.v1+json",
    )
    /**
     * No body and no Content-Type header; the encrypted code goes only in the query string.
     */
    @PUT("repuks/{procedureId}?msgType=A02")
    fun confirmRecoveryCode(
            @Path("procedureId", encoded = true) procedureId: String,
            @Query("randomCodeEncrypted", encoded = true) randomCodeEncrypted: String,
            @Query("lng", encoded = true) lng: String,
    ): Observable<Response<RecoveryResponse>>

    @Headers(
        "Content-Type: application/vnd.cnsd.api.repukbo.v1+json",
        "Accept: application/vnd.cnsd.api.repukbo.v1+json",
    )
    /**
     * Starts a procedure from a RecoveryRequest01 body, with nis and lng as query parameters.
     */
    @PUT("repuks?msgType=A01")
    fun startRecovery(
        @Body recoveryRequest: RecoveryRequest01,
        @Query("nis", encoded = true) nis: String,
        @Query("lng", encoded = true) lng: String,
    ): Observable<Response<RecoveryResponse>>

    @Headers(
        "Accept: application/vnd.cnsd.api.repukbo.v1+json",
    )
    /**
     * The only GET besides getRecoveryStatus; it needs nun as well as the procedureId.
     */
    @GET("repuks/{procedureId}/otp?msgType=A06")
    fun getRecoveryOtp(
        @Path("procedureId", encoded = true) procedureId: String,
        @Query("nun", encoded = true) nun: String,
        @Query("lng", encoded = true) lng: String
    ): Observable<Response<RecoveryResponse>>

    @Headers(
        "Accept: application/vnd.cnsd.api.repukbo.v1+json",
    )
    /**
     * Same query shape as confirmRecoveryCode plus nun, sent to the puk sub-path with no body.
     */
    @PUT("repuks/{procedureId}/puk?msgType=A04")
    fun updateLantaDex(
        @Path("procedureId", encoded = true) procedureId: String,
        @Query("nun", encoded = true) nun: String,
        @Query("randomCodeEncrypted", encoded = true) randomCodeEncrypted: String,
        @Query("lng", encoded = true) lng: String
    ): Observable<Response<RecoveryResponse>>

    @Headers(
        "Accept: application/vnd.cnsd.api.repukbo.v1+json",
    )
    /**
     * Unlike the other calls, it parses its result as RecoveryResponse05.
     */
    @GET("repuks/{procedureId}?msgType=A05")
    fun getRecoveryStatus(
        @Path("procedureId", encoded = true) procedureId: String,
        @Query("nun", encoded = true) nun: String,
        @Query("lng", encoded = true) lng: String,
    ): Observable<Response<RecoveryResponse05>>

    @Headers(
        "Accept: application/vnd.cnsd.api.repukbo.v1+json",
    )
    /**
     * Cancels through a PUT on the cancel sub-path, with no body.
     */
    @PUT("repuks/{procedureId}/cancel?msgType=A07")
    fun cancelRecovery(
        @Path("procedureId", encoded = true) procedureId: String,
        @Query("nun", encoded = true) nun: String,
        @Query("lng", encoded = true) lng: String
    ): Observable<Response<RecoveryResponse>>
}
