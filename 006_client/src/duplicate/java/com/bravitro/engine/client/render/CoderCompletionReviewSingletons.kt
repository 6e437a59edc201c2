/*
 * Holds one shared composable that draws an ActionButton whose click does nothing.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.ActionButton

/** Shared singleton holding the composable lambda. */
object CoderCompletionReviewSingletons {
    /**
     * Created once with the object, so all callers share this single lambda instance.
     */
    val lambda: @Composable () -> Unit = { CoderCompletionReviewContent() }

    @Composable
    private fun CoderCompletionReviewContent() {
        ActionButton(onClick = {})
    }
}
