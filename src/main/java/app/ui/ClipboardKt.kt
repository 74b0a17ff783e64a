/*
 * Clears the system clipboard. On API 28 (P) and newer it calls clearPrimaryClip, catching and
 * logging any exception with its message. On older versions it overwrites the clip with empty
 * plain text, with no catch.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Build
import androidx.annotation.RequiresApi
import android.util.Log

/**
 * Clear clipboard data if any.
 */
fun ClipboardManager.clearClipboard() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        clearPrimaryClip(this)
    } else {
        setEmptyPrimaryClip(this)
    }
}

@RequiresApi(Build.VERSION_CODES.P)
fun clearPrimaryClip(clipboardManager: ClipboardManager) {
    try {
        // Clears only when a clip is present and has a description, so an empty clipboard is left
        // as it is.
        if (clipboardManager.hasPrimaryClip() && clipboardManager.primaryClip?.description != null) {
            clipboardManager.clearPrimaryClip()
        }
    } catch (e: Exception) {
        val errorMsg = "Cannot clear clipboard because: ${e.errorMessage}"
        logClipboardError(clipboardManager, errorMsg)
    }
}

fun setEmptyPrimaryClip(clipboardManager: ClipboardManager) { // Clears the clipboard by passing an empty ClipData object.
    val clip = ClipData.newPlainText("", "")
    clipboardManager.setPrimaryClip(clip)
}

fun logClipboardError(clipboardManager: ClipboardManager, msg: String) {
    // Logs at error level, using the ClipboardManager class's simple name as the tag.
    Log.e(ClipboardManager::class.java.simpleName, msg)
}
