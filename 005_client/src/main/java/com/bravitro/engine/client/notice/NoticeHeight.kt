/*
 * Holds an optional notice height in Compose state, so composables that read it recompose when it
 * changes.
 */
package com.bravitro.engine.client.notice

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp

@Stable
class NoticeHeight {
    /**
     * Null until a height is set.
     */
    private val heightState = mutableStateOf<Dp?>(null)

    var height: Dp?
        get() = heightState.value
        set(value) {
            heightState.value = value
        }
}
