/*
 * Holds an informational push whose raw status string is turned into a PushStatusType when read.
 */
package app.push

import it.synonor.cyrotor.authentication.network.response.PushStatusType

data class InfoPushData(
    override val title: String?,
    override val body: String?,
    val linkToOpen: String?,
    val status: String?
) : PushData() {
    /**
     * Computed on every read by comparing status with enum names, so a null or unknown status
     * yields null. BROWSER needs a link: status "BROWSER" with a null linkToOpen gives STANDARD.
     */
    val statusType: PushStatusType? get() =
        when(status) {
            PushStatusType.KEY_EXPIRED.name -> PushStatusType.KEY_EXPIRED
            PushStatusType.SILENT.name -> PushStatusType.SILENT
            PushStatusType.STANDARD.name -> PushStatusType.STANDARD
            PushStatusType.BROWSER.name -> if(linkToOpen != null) PushStatusType.BROWSER else PushStatusType.STANDARD
            PushStatusType.WEBVIEW.name -> PushStatusType.WEBVIEW
            PushStatusType.APP_UPDATE.name -> PushStatusType.APP_UPDATE
            else -> null
        }
}
