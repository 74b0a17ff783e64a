/*
 * Declares Retrofit calls that post form-encoded login fields to two SSL authentication paths,
 * each returning the raw response body wrapped in an RxJava Observable, with a fixed browser-style
 * User-Agent header.
 */
package app.network2

import io.reactivex.rxjava3.core.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface AuthnApi {

    /**
     * Form values that callers can use when building the field maps for these logins.
     */
    companion object AuthnNames {
        val generateCodeValue = "generaCodice"
        val authnRequestValue = "authnRequest"
    }
    /**
     * The fields are sent with encoded = true, so Retrofit does not percent-encode them and
     * callers must pass values that are already encoded.
     */
    @Headers("User-Agent: Mozilla/5.0")
    @POST("Authn/SSL/Login2")
    @FormUrlEncoded
    fun loginSsl(@FieldMap(encoded = true) fields: Map<String, String>): Observable<Response<ResponseBody>>

    @Headers("User-Agent: Mozilla/5.0")
    @POST("Authn/SSL/X509AuthIbrido")
    @FormUrlEncoded
    fun loginX509(@FieldMap(encoded = true) fields: Map<String, String>): Observable<Response<ResponseBody>>

}
