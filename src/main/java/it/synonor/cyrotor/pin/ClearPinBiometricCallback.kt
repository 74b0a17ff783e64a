package it.synonor.cyrotor.pin

import app.certificate.DialogHelper
import app.certificate.SessionManager

/**
 * Full biometric reset. It also turns off fingerprint login, so the next visit falls back to typed
 * PIN entry.
 */
internal class ClearPinBiometricCallback : DialogHelper.BottomSheetListener {
    override fun onFirstAction() {
        SessionManager.getInstance().saveIv(ByteArray(0)) //reset del Pin
        SessionManager.getInstance().setFingerprintEnabled(false) //disabilita fingerprint

        // Aggiorno anche il flag di abilitazione dell'autenticazione con l'impronta
        SessionManager.getInstance().setFingerprintLoginEnabled(false)
    }

    override fun onSecondAction() {
    }

    override fun onThirdAction() {
    }
}
