/*
 * Holds one shared composable that shows a BottomSheetHost with DocumentScreen as its insert.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.BottomSheetHost

/** Shared singleton holding the composable lambda. */
object ChromeReviewSingletons {
    /**
     * Created once when the object initializes, so every caller gets the same lambda instance.
     */
    val lambda: @Composable () -> Unit = { ChromeReviewContent() }

    @Composable
    private fun ChromeReviewContent() {
        BottomSheetHost(insert = DocumentScreen)
    }
}
