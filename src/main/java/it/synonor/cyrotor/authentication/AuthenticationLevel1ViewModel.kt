/*
 * An empty view-model that exists only to be bound to the level 1 layout.
 */
package it.synonor.cyrotor.authentication

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class AuthenticationLevel1ViewModel(application: Application) : AndroidViewModel(application)
