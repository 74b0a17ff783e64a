package it.synonor.cyrotor.authentication.network.response

import com.google.gson.annotations.SerializedName

/**
 * Parsing happens on each read, so unrecognised server values never throw.
 */
data class StatusInfo(
    @SerializedName("status") private var _status: String?,
    @SerializedName("statusType") private var _statusType: String?,
    @SerializedName("messageType") private var _messageType: String?,
    @SerializedName("messageTitle") var messageTitle: String?,
    @SerializedName("messageText") var messageText: String?
) {
    /**
     * Returns the message type
     * @return the message type
     * @see MessageType
     * */
    val messageType: MessageType
        get() = when (_messageType) {
            // Exact, case-sensitive name match; null or an unknown message type yields NONE.
            MessageType.FAILURE.name -> MessageType.FAILURE
            MessageType.INFO.name -> MessageType.INFO
            MessageType.WARN.name -> MessageType.WARN
            else -> MessageType.NONE
        }

    /**
     * Returns the status
     * @return the status
     * @see Status
     * */
    val status: Status
        get() = when (_status) {
            // Only the exact string "OK" counts as success; a missing status is treated as
            // failure.
            Status.OK.name -> Status.OK
            else -> Status.FAIL
        }

    /**
     * Returns the status type
     * @return the status type
     * @see StatusType
     * */
    val statusType: StatusType?
        get() = when (_statusType) {
            // Null means no recognised status type, including when the field is absent; callers
            // must handle it.
            StatusType.EXPIRED.name -> StatusType.EXPIRED
            StatusType.LOCKED.name -> StatusType.LOCKED
            StatusType.UNQUALIFIED.name -> StatusType.UNQUALIFIED
            StatusType.SESSION_EXPIRED.name -> StatusType.SESSION_EXPIRED
            else -> null
        }
}
