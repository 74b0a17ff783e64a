/*
 * Six push status kinds, with no string parsing defined beside them.
 */
package it.synonor.cyrotor.authentication.network.response

enum class PushStatusType {
    KEY_EXPIRED,
    STANDARD,
    BROWSER,
    SILENT,
    WEBVIEW,
    APP_UPDATE
}
