package steps

/** The steps of the PUK-recovery data entry (RepukInsertDatas): card number, then e-mail or phone. */
enum class RecoveryStep { NUN_FRAGMENT, EMAIL_FRAGMENT, PHONE_FRAGMENT }
