package it.synonor.cyrotor.authentication.network.response

/**
 * Status of the request
 * */
enum class Status {
    /**
     * Anything other than exactly "OK", including null, becomes FAIL.
     */
    OK,
    FAIL
}
