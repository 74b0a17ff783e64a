/*
 * Hosts the biometric activation screen. On each onCreate it sets the layout, turns on the Up
 * arrow and puts a new BiometryActivationFragment into the containerBiometryActivation view. The
 * companion start() launches it with a plain intent.
 */
package it.synonor.cyrotor.authentication.biometryactivation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import it.synonor.cyrotor.R

class BiometryActivationActivity : BiometryActivationActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_biometry_activation)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The fragment is created here rather than declared in the layout, so the fragment alone
        // owns the activation flow and its listeners.
        val biometryActivationFragment = BiometryActivationFragment.newInstance()
        replaceFragment(
            biometryActivationFragment,
            "BiometryActivationFragment",
            false,
            R.id.containerBiometryActivation
        )
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, BiometryActivationActivity::class.java)
            context.startActivity(intent)
        }
    }
}
