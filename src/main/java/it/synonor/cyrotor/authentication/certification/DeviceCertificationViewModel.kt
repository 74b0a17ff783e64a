/*
 * An empty AndroidViewModel that is bound to the certification layout and holds no state.
 */
package it.synonor.cyrotor.authentication.certification

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class DeviceCertificationViewModel(application: Application) : AndroidViewModel(application)
