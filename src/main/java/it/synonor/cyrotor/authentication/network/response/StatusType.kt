package it.synonor.cyrotor.authentication.network.response

/**
 * Status type of the request
 * */
enum class StatusType {
    /**
     * Names must equal the server's statusType strings, or StatusInfo reports null.
     */
    EXPIRED,
    LOCKED,
    UNQUALIFIED,
    SESSION_EXPIRED
}
