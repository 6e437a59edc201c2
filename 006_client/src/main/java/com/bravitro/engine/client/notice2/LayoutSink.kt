/*
 * Wraps a single height in Compose snapshot state, so readers recompose when a writer publishes a
 * new value.
 */
package com.bravitro.engine.client.notice2

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp

/**
 * One card's published height. `null` while the card has not been measured.
 */
@Stable
class LayoutSink {
    var height: Dp? by mutableStateOf(null)
}
