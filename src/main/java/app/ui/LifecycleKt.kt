/*
 * Launches block with a handler that calls failure when an uncaught exception ends the coroutine;
 * the exception itself is dropped.
 */
package app.ui

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.launchSafeWithFailure(block: suspend () -> Unit, failure: () -> Unit) =
    launch(CoroutineExceptionHandler { _, _ -> failure() }) { block() }
