/*
 * Bottom-sheet listener whose first action clears the saved IV and turns fingerprint off; the
 * other two actions do nothing.
 */
package it.synonor.cyrotor.pin

import app.certificate.DialogHelper
import app.certificate.SessionManager

internal class ClearPinCallback : DialogHelper.BottomSheetListener {
    override fun onFirstAction() {
        SessionManager.getInstance().saveIv(ByteArray(0)) //reset del Pin
        SessionManager.getInstance().setFingerprintEnabled(false) //disabilita fingerprint
    }

    override fun onSecondAction() {
    }

    override fun onThirdAction() {
    }
}
