package intents

/** Intent extra keys shared by the PUK-recovery screens. */
object IntentExtras {
    /**
     * The sending and receiving screens must use this same key, or the extra reads as absent.
     */
    const val PUK_KEY = "PUK_KEY"
}
