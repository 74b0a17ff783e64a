/*
 * Launches a suspending Retrofit call on Dispatchers.IO in the caller's scope and reports the
 * outcome through MutableLiveData, using postValue because the work runs off the main thread.
 * networkCall posts the body on success, and otherwise posts null or the thrown exception.
 * networkCallForStatusInfo instead parses a failed response's error body as JSON into
 * StatusInfoResponse. Exceptions thrown by the call skip the delivery functions and reach the
 * handler built by createNetworkErrorHandler or createStatusErrorHandler.
 */
package app.network

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import logging.Logger
import it.synonor.cyrotor.authentication.network.response.StatusInfoResponse
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Helpers that run a suspending Retrofit call in a coroutine and deliver
 * the result, or null on failure, to the given observables.
 */

private fun <T> deliverResponse (
    response: Response<out T>?, successLiveData: MutableLiveData<T>?,
    errorLiveData: MutableLiveData<Throwable?>?
) {
    // Success means a 2xx status; the body may still be null, as for a 204, and is posted as it
    // is. On failure null goes to errorLiveData if given, otherwise to successLiveData, so its
    // observers must treat null as failure.
    if (response?.isSuccessful == true) {
        successLiveData?.postValue(response.body())
    } else {
        if (errorLiveData != null) errorLiveData.postValue(null)
        else if (successLiveData != null) successLiveData.postValue(null)
    }
}

private fun <T> deliverStatusResponse (
    response: Response<out T>?, successLiveData: MutableLiveData<T>,
    errorLiveData: MutableLiveData<StatusInfoResponse?>,
) {

    if (response?.isSuccessful == true) {
        successLiveData.postValue(response.body())
    } else {
        // The error body can be read only once, so it is read into errorString here and everything
        // below uses that string. If reading throws, the coroutine's handler takes over and also
        // posts null.
        val errorBody = response?.errorBody()
        val errorString = errorBody?.string()
        // A missing response, error body or string, and any Gson failure, each end in null, so
        // observers get a StatusInfoResponse only when the error body parses.
        response?.let { response ->
            errorBody?.let { errorBody ->
                errorString?.let { errorString ->
                    try {
                        errorLiveData.postValue(Gson().fromJson(errorString, StatusInfoResponse::class.java))
                    } catch (e: Exception) {
                        errorLiveData.postValue(null)
                    }
                }?: run {
                    errorLiveData.postValue(null)
                }
            }?: run {
                errorLiveData.postValue(null)
            }
        }?: run {
            errorLiveData.postValue(null)
        }
    }
}


//the internal lambda should be suspending so we can execute the API request
fun <T> CoroutineScope.networkCall(
    call: suspend () -> Response<out T>,
    outcomeEvent: MutableLiveData<T>? = null,
    errorLiveData: MutableLiveData<Throwable?>? = null
): Job {
    // The handler sits in the launched coroutine's context and receives exceptions thrown by
    // call() or by delivery; cancellation is not reported through it.
    val exceptionHandler = createNetworkErrorHandler(outcomeEvent, errorLiveData)
    return launch(exceptionHandler + Dispatchers.IO)  {
        val response = call()
        deliverResponse(response, outcomeEvent, errorLiveData)
    }
}

fun <T> CoroutineScope.networkCallForStatusInfo(
    call: suspend () -> Response<out T>,
    outcomeEvent: MutableLiveData<T>,
    errorLiveData: MutableLiveData<StatusInfoResponse?>
): Job {
    val exceptionHandler = createStatusErrorHandler(errorLiveData)
    return launch(exceptionHandler + Dispatchers.IO) {
        val response = call()
        deliverStatusResponse(response, outcomeEvent, errorLiveData)
    }
}

/**
 * Prefers errorLiveData, which receives the Throwable; without it successLiveData gets null, and
 * with neither the error is only logged.
 */
@Suppress("UNCHECKED_CAST")
fun <T> createNetworkErrorHandler(
    successLiveData: MutableLiveData<T>?,
    errorLiveData: MutableLiveData<Throwable?>?
): CoroutineExceptionHandler {
    return object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, throwable: Throwable) {
            // here you can do error logging etc. etc.
            Logger.error("createNetworkCallExceptionHandler, http call error: $throwable")
            if (errorLiveData != null) errorLiveData.postValue(throwable)
            else if (successLiveData != null) successLiveData.postValue(null)
        }
    }
}

/**
 * Posts only null, so observers cannot tell a thrown exception from an error body that failed to
 * parse.
 */
fun createStatusErrorHandler(errorEvent: MutableLiveData<StatusInfoResponse?>): CoroutineExceptionHandler {
    return object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, throwable: Throwable) {
            // here you can do error logging etc. etc.
            Logger.error("createNetworkCallExceptionHandler, http call error: $throwable")
            errorEvent.postValue(null)
        }
    }
}
