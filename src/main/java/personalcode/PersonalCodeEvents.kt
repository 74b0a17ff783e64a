package personalcode

import androidx.lifecycle.MutableLiveData

/** Tells the personal-code screen that a push authentication was confirmed. */
object PersonalCodeEvents {
    /**
     * LiveData keeps its last value, so a screen that starts observing later still receives the
     * latest confirmation.
     */
    val pushConfirmation = MutableLiveData<Boolean>()
}
