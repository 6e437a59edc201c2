package com.bravitro.engine.client.gallery

import androidx.compose.ui.window.ApplicationScope

/**
 * Calls [ApplicationScope.exitApplication] on the given [scope].
 */
internal class ExitApplicationAction(private val scope: ApplicationScope) : () -> Unit {
    /**
     * Ends the whole application, not just one window.
     */
    override fun invoke() { scope.exitApplication() }
}
