/*
 * Tells whether a numeric PIN's digits, taken in any order, form a run of consecutive values.
 */
package app.certificate

import logging.Logger

object WeakPinChecker {

    fun isConsecutiveDigits(pin: String): Boolean {
        // Splits the PIN into single characters
        val digitAndroidUnicodeRegex = "(?!^)"
        val pinArray = pin.split(digitAndroidUnicodeRegex.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val digitIntArray = IntArray(8)

        // Any non-digit character ends the check with false.
        pinArray.forEachIndexed { index, _ ->
            try {
                digitIntArray[index] = Integer.parseInt(pinArray[index])
            } catch (e: NumberFormatException) {
                Logger.exception(e)
                return false
            }
        }

        // Sorting lets an order such as 87654321 pass: it becomes 1 to 8, each value one above the
        // last.
        digitIntArray.sort()

        var lastDigit = digitIntArray[0]
        for (i in 1 until 8) {
            if (digitIntArray[i] != lastDigit + 1) {
                return false
            }
            lastDigit = digitIntArray[i]
        }

        return true
    }

}
