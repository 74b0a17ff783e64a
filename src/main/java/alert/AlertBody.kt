/*
 * Carries the texts, optional image resource and optional button and dismiss events an alert
 * shows.
 */
package alert

import app.certificate.LiveEvent

data class AlertBody(
    val infoTitle: String,
    val title: String,
    val description: String,
    val imageRes: Int?,
    val buttonText: String,
    val buttonEvent: LiveEvent<Unit> ?= null,
    val dismissButtonEvent: LiveEvent<Unit> ?= null
)
