// Stand-in for the card SDK's events (the card maker's library, not served anywhere): what the SDK
// hands its PukListener. One event type (the enums below share EventType) plus its payload.
package events

interface EventType

data class RecoveryEvent(
    val type: EventType,
    val value: String? = null,
    val attempts: Int? = null,
    val message: String? = null,
    val infoMessage: String? = null,
    val isAvailable: Boolean? = null,
    val brokerResponseStatus: String? = null
) {
    val eventType: EventType get() = type
}

enum class CheckStatusEventType : EventType {
    CHANGEPIN_SUCCESS, AUTHENTICATION_SUCCESS, UNLOCKCARD_SUCCESS, REGISTRATION_SUCCESS, HYBRID_SUCCESS,
    PUK_STEP1_SUCCESS, PUK_STEP2_SUCCESS, PUK_CHECK_STATUS_SUCCESS, CANCEL_PUK_RECOVERY_SUCCESS,
    RESEND_OTP_SUCCESS, ADDRESS_SEND_SUCCESSFULL
}

enum class RecoveryEventType : EventType {
    AUTHENTICATION_ERROR, GENERAL_ERROR, ON_NO_INTERNET_CONNECTION, PIN_INPUT_ERROR, HYBRID_ERROR, IAS_ERROR,
    PUK_STEP1_ERROR, PUK_STEP2_ERROR, PUK_STEP2_ERROR_CLOSED, REGISTRATION_FAILED, PUK_CHECK_STATUS_ERROR,
    CANCEL_PUK_RECOVERY_ERROR, RESEND_OTP_ERROR, ADDRESS_SEND_ERROR
}

enum class CertificateEventType : EventType { CERTIFICATE_EXPIRED, CERTIFICATE_REVOKED, SSL_ERROR }

enum class TagEventType : EventType {
    ON_TAG_DISCOVERED, ON_TAG_DISCOVERED_NOT_CIE, ON_TAG_LOST, ON_TAG_DISCOVERED_NOT_CIE_REGISTERED
}

enum class PinEventType : EventType { ON_PIN_ERROR, ON_PUK_ERROR, ON_CARD_PIN_LOCKED }

enum class ApduEventType : EventType { EXTENDED_APDU_NOT_SUPPORTED }
