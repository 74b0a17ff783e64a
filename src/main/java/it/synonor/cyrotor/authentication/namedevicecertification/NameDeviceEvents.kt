package it.synonor.cyrotor.authentication.namedevicecertification

import app.certificate.LiveEvent

/** Set to true when a certification has ended well and its data is to be saved. */
object NameDeviceEvents {
    /**
     * Posted by NameDeviceCertificationViewModel.showOutcome and observed by
     * NameDeviceCertificationActivity.
     */
    val successChannel = LiveEvent<Boolean>()
}
