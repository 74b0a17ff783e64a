/*
 * Carries the fields of a parsed deep link and mixes mutable and read-only properties. isEmpty
 * leaves out opId, challenge, level, SPName and SPLogo. A link that has only those fields set
 * still counts as empty.
 */
package link.qr

import android.text.TextUtils

data class DeepLinkInfo(
    var name: String? = null,
    var authnRequest: String? = null,
    var value: String? = null,
    var opText: String? = null,
    var nextUrl: String? = null,
    val host: String? = null,
    var logo: String? = null,
    val opId: String? = null,
    val challenge: String? = null,
    var level: String? = null,
    val SPName: String? = null,
    val SPLogo: String? = null
) {
    // True when none of the link fields from name to logo are set
    val isEmpty: Boolean
        get() = TextUtils.isEmpty(name) && TextUtils.isEmpty(authnRequest) && TextUtils.isEmpty(
            value
        ) && TextUtils.isEmpty(opText) && TextUtils.isEmpty(nextUrl)
                && TextUtils.isEmpty(host) && TextUtils.isEmpty(logo)

    /**
     * The empty companion gives a receiver for extension functions on DeepLinkInfo.Companion.
     */
    companion object
}
