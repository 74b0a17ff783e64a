// Stand-in for the card SDK's callback (the card maker's library, not served anywhere): the one
// listener the facade AppSettings reports to.
package config

import events.RecoveryEvent

interface PukListener {
    fun onEvent(event: RecoveryEvent)
    fun onError(e: Throwable)
}

/** The card operation the reader runs when it finds the card (mirrors NFCActivity's NfcMode). */
enum class NfcOperation {
    NONE, CAMBIO_PIN, SBLOCCA_CARTA, REGISTRAZIONE, AUTENTICAZIONE, IBRIDO, RECUPERO_PUK_STEP_1, RECUPERO_PUK_STEP_2
}
