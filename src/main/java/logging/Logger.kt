/*
 * Forwards all app logging to android.util.Log under one fixed tag. The debug and info paths
 * format their arguments first; warn and error log the text as given. The short names are aliases
 * that call these same paths.
 */
package logging

import android.util.Log

/**
 * The app's log facade over android.util.Log. Messages with arguments are formatted with
 * String.format ("status : %s").
 */
object Logger {
    private const val TAG = "CyroTor"

    /**
     * With no arguments the message is used as is, so a stray % is not read as a format sign, and
     * a null message becomes "null". With arguments, ("status : %s", 200) gives "status : 200". A
     * pattern that asks for more arguments than are given throws.
     */
    private fun format(message: String?, args: Array<out Any?>): String =
        if (args.isEmpty()) message.toString() else String.format(message.toString(), *args)

    fun debug(message: String?, vararg args: Any?) {
        Log.d(TAG, format(message, args))
    }

    fun log(message: String?, vararg args: Any?) = debug(message, *args)

    fun info(message: String?, vararg args: Any?) {
        Log.i(TAG, format(message, args))
    }

    fun i(message: String?, vararg args: Any?) = info(message, *args)

    /**
     * warn and error take no arguments, so their text is never formatted.
     */
    fun warn(message: String?) {
        Log.w(TAG, message.toString())
    }

    fun error(message: String?) {
        Log.e(TAG, message.toString())
    }

    fun error(throwable: Throwable) {
        // A throwable with no message logs the text "null", followed by its stack trace.
        Log.e(TAG, throwable.message.toString(), throwable)
    }

    fun e(throwable: Throwable) = error(throwable)

    fun exception(throwable: Throwable) = error(throwable)
}
