/*
 * Builds NfcLoginViewModel from the stored application and NFC operation, so that operation's init
 * setup runs when the provider creates the model.
 */
package app.lorsanor

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import it.synonor.cyrotor.nfc.NFCActivity

internal class NfcLoginViewModelFactory(
    private val mApplication: Application,
    private val nfcType: NFCActivity.NfcType
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return NfcLoginViewModel(mApplication, nfcType) as T
    }
}
