/*
 * Wraps each AuthenticationApi endpoint in a method that takes the caller's CoroutineScope and
 * starts the request through networkCall, or through networkCallForStatusInfo for passSalt,
 * handing over the LiveEvent that should receive the outcome. Each method asks
 * retrofitClientFactory for the API proxy inside the lambda it passes, so the proxy is created
 * only when that lambda runs, not when the repository method is called. The three login methods
 * forward the caller's isOIDC flag to create; the other six always pass false. Apart from the
 * factory the class holds no state, and each method returns the Job it gets back so the caller can
 * cancel or await the request.
 */
package app.network

import app.certificate.LiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import it.synonor.cyrotor.authentication.network.request.AuthenticationLevel1Request
import it.synonor.cyrotor.authentication.network.request.AuthenticationLevel2CertRequest
import it.synonor.cyrotor.authentication.network.request.DeviceCertStep2Request
import it.synonor.cyrotor.authentication.network.request.DeviceCertStep3Request
import it.synonor.cyrotor.authentication.network.request.PassSaltRequest
import it.synonor.cyrotor.authentication.network.request.ResendSmsRequest
import it.synonor.cyrotor.authentication.network.response.AuthenticationResponse
import it.synonor.cyrotor.authentication.network.response.OtpResendResponse
import it.synonor.cyrotor.authentication.network.response.PassSaltResponse
import it.synonor.cyrotor.authentication.network.response.StatusInfoResponse

class AuthenticationRepository(private val retrofitClientFactory: RetrofitClientFactory) {
    /**
     * lang is passed by name so that platform keeps its null default and is left out of the
     * request.
     */
    fun deleteCertificationStep(
        scope: CoroutineScope,
        sessionToken: String,
        lang: String,
        outcomeEvent: LiveEvent<Unit>,
    ): Job {
        return scope.networkCall({
            retrofitClientFactory.create(AuthenticationApi::class.java, false).deleteDeviceCertification(
                sessionToken,
                lang = lang
            )
        },
            outcomeEvent = outcomeEvent)
    }

    fun deviceCertificationStep1(
        scope: CoroutineScope,
        request: AuthenticationLevel1Request,
        outcome: LiveEvent<AuthenticationResponse?>,
    ): Job {
        return scope.networkCall({
            // false here, like every call that is not a login.
            retrofitClientFactory.create(AuthenticationApi::class.java, false).deviceCertificationStep1(request)
        }, outcomeEvent = outcome)

    }

    fun deviceCertificationStep2(
        scope: CoroutineScope,
        deviceCertStep2Request: DeviceCertStep2Request,
        outcomeEvent: LiveEvent<AuthenticationResponse>,
    ): Job {
        return scope.networkCall({
            retrofitClientFactory.create(AuthenticationApi::class.java, false).deviceCertificationStep2(deviceCertStep2Request)
        }, outcomeEvent = outcomeEvent)

    }

    fun deviceCertificationStep3(
        scope: CoroutineScope,
        deviceCertStep3Request: DeviceCertStep3Request,
        outcomeEvent: LiveEvent<AuthenticationResponse>,
    ): Job {
        return scope.networkCall({
            retrofitClientFactory.create(AuthenticationApi::class.java, false).deviceCertificationStep3(deviceCertStep3Request)
        }, outcomeEvent = outcomeEvent)

    }

    /**
     * isOIDC is forwarded unchanged to create, so callers pick per request whether the proxy is
     * built with that flag set.
     */
    fun loginL1(
        scope: CoroutineScope,
        request: AuthenticationLevel1Request,
        outcome: LiveEvent<AuthenticationResponse?>,
        isOIDC: Boolean,
    ): Job {
        return scope.networkCall({
            retrofitClientFactory.create(AuthenticationApi::class.java, isOIDC).loginL1(request)
        },
            outcomeEvent = outcome)
    }

    /**
     * Forwards isOIDC in the same way as loginL1.
     */
    fun loginL2Cert(
        scope: CoroutineScope,
        authenticationLevel2CertRequest: AuthenticationLevel2CertRequest,
        outcomeEvent: LiveEvent<AuthenticationResponse?>,
        isOIDC: Boolean,
    ): Job {
        return scope.networkCall({
            retrofitClientFactory.create(AuthenticationApi::class.java, isOIDC).loginL2Cert(authenticationLevel2CertRequest)
        },
            outcomeEvent = outcomeEvent)
    }

    /**
     * Sends the same request type as loginL2Cert but to the loginL2s2 path, so the two methods
     * differ only in endpoint.
     */
    fun loginL2S2(
        scope: CoroutineScope,
        authenticationLevel2CertRequest: AuthenticationLevel2CertRequest,
        outcomeEvent: LiveEvent<AuthenticationResponse?>,
        isOIDC: Boolean,
    ): Job {
        return scope.networkCall({
            retrofitClientFactory.create(AuthenticationApi::class.java, isOIDC).loginL2S2(authenticationLevel2CertRequest)
        },
            outcomeEvent = outcomeEvent)
    }

    /**
     * This is the only method with a separate error event. outcomeError is passed after outcome to
     * networkCallForStatusInfo, a different helper from the one the other methods use.
     */
    fun passSalt(
        scope: CoroutineScope,
        request: PassSaltRequest,
        outcome: LiveEvent<PassSaltResponse?>,
        outcomeError: LiveEvent<StatusInfoResponse?>
    ): Job {
        return scope.networkCallForStatusInfo({
            retrofitClientFactory.create(AuthenticationApi::class.java, false).passSalt(request)
        },
            outcomeEvent = outcome,
        outcomeError)
    }

    /**
     * Maps to deviceOtpResend, which the API declares as a PUT.
     */
    fun resendSms(
        scope: CoroutineScope,
        resendSmsRequest: ResendSmsRequest,
        outcomeEvent: LiveEvent<OtpResendResponse>,
    ): Job {
        return scope.networkCall({
            retrofitClientFactory.create(AuthenticationApi::class.java, false).deviceOtpResend(resendSmsRequest)
        },
            outcomeEvent = outcomeEvent)
    }
}
