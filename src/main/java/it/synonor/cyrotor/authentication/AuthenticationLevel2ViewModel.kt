/*
 * Holds one flag, which the level 2 activity sets from its intent extras and its layout observes.
 */
package it.synonor.cyrotor.authentication

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class AuthenticationLevel2ViewModel(application: Application) : AndroidViewModel(application) {

	//region Mutable Observables

	val shouldShowLev1Title = MutableLiveData(false)

	//endregion
}
