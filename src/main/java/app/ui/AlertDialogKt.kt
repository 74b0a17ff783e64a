/*
 * Looks up the message view, title view and negative and positive buttons of a platform
 * AlertDialog.
 */
package app.ui

import android.app.AlertDialog
import android.widget.Button
import android.widget.TextView

fun AlertDialog.getMessageView(): TextView {
    // The framework id is resolved by its full name at runtime, passing null type and package;
    // getIdentifier returns 0 when no such id exists.
    return findViewById<TextView>(
        this.context.resources.getIdentifier("android:id/message", null, null)
    )
}

fun AlertDialog.getTitleView(): TextView {
    return findViewById<TextView>(
        this.context.resources.getIdentifier("android:id/alertTitle", null, null)
    )
}

fun AlertDialog.getNegativeButton(): Button {
    return getButton(AlertDialog.BUTTON_NEGATIVE)
}

fun AlertDialog.getPositiveButton(): Button {
    return getButton(AlertDialog.BUTTON_POSITIVE)
}
