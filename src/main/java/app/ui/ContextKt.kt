/*
 * Registers a broadcast receiver with the exported or not-exported flag that API 33 (Tiramisu) and
 * newer take. Also fetches the clipboard service as a typed ClipboardManager.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.IntentFilter
import android.os.Build

@SuppressLint("UnspecifiedRegisterReceiverFlag")
fun ContextWrapper.registerReceiverCompat(
    receiver: BroadcastReceiver?,
    intentFilter: IntentFilter,
    exported: Boolean
) {
    // Below API 33 the exported argument is ignored and the two-argument overload is used, which
    // the lint suppression covers.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        this.registerReceiver(
            receiver,
            intentFilter,
            if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
        )
    } else {
        this.registerReceiver(receiver, intentFilter)
    }
}

fun Context.getClipboardManager(): ClipboardManager? {
    val systemService = getSystemService(Context.CLIPBOARD_SERVICE)
    // Yields null rather than throwing when the service is missing or has another type.
    return if (systemService is ClipboardManager) {
        systemService
    } else null
}
