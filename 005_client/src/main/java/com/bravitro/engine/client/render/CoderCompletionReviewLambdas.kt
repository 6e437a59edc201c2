/*
 * Holds a composable that shows a MenuButton whose click handler does nothing.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.MenuButton

internal object CoderCompletionReviewLambdas {
    val lambda: @Composable () -> Unit = {
        MenuButton(onClick = {})
    }
}
