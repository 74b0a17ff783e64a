/*
 * Severity levels for status messages; StatusInfo maps unrecognised strings to NONE.
 */
package it.synonor.cyrotor.authentication.network.response

/**
 * Message type
 * */
enum class MessageType {
    NONE,
    INFO,
    WARN,
    FAILURE,
}
