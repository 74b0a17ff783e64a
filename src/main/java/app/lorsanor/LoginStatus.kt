/*
 * Holds one login outcome as a StatusCode plus either an integer error, such as an attempts count,
 * or a string value. Each constructor fills the field it takes and leaves the other at 0 or the
 * empty string, so a status built from a code alone has error 0 and value "".
 */
package app.lorsanor

class LoginStatus {
    val error: Int
    val value: String
    val statusValue: StatusCode

    override fun toString(): String {
        return "Status(error=$error, value='$value', statusValue=$statusValue)"
    }

    constructor(statusValue: StatusCode) {
        error = 0
        value = ""
        this.statusValue = statusValue
    }

    constructor(statusValue: StatusCode, error: Int) {
        this.error = error
        value = ""
        this.statusValue = statusValue
    }

    constructor(statusValue: StatusCode, value: String) {
        error = 0
        this.value = value
        this.statusValue = statusValue
    }

    /**
     * Every outcome is one of these constants; NfcLoginViewModel maps exception types and event
     * types onto them.
     */
    enum class StatusCode {
        ON_TAG_DISCOVERED_NOT_CIE,
        ON_TAG_DISCOVERED,
        ON_TAG_LOST,
        NO_EXTENDED_APDU,
        ON_CARD_LOGIN,
        ON_CARD_PIN_LOCKED,
        ON_CARD_PUK_LOCKED,
        ENROLLEMENT,
        ON_CARD_NOT_REGISTERED,
        SUCCESS_REGISTRATION,
        SUCCESS_CHANGE_PIN,
        SUCCESS_UNLOCK_CARD,
        SUCCESS_AUTHENTICATION,
        SUCCESS_HYBRID,
        SUCCESS_PUK_STEP_1,
        SUCCESS_PUK_STEP_2,
        CERTIFICATE_EXPIRED,
        CERTIFICATE_REVOKED,
        SSL_ERROR,
        AUTHENTICATION_ERROR,
        HYBRID_ERROR,
        ON_PIN_ERROR,
        GENERAL_ERROR,
        ON_PIN_INPUT_ERROR,
        ON_PUK_ERROR,
        ON_NO_INTERNET_CONNECTION,
        IAS_ERROR,
        ERROR_PUK_STEP_1,
        ERROR_PUK_STEP_2,
        ERROR_PUK_STEP_2_CLOSED,
        ERROR_DIFFERENT_CREDENTIALS
    }
}
