/*
 * Links informational push fields to their string keys in the payload.
 */
package app.push

enum class InfoPushField(val key: String) {
    STATUS("statusType"),
    CRYPTED_LINK_TO_OPEN("linkToOpen")
}
