/*
 * Process-wide holder of one optional UiText, null until setState first runs; observers read the
 * latest value through a read-only StateFlow.
 */
package com.bravitro.engine.client.auth

import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object AuthStateHolder {
    private val mutableState = MutableStateFlow<UiText?>(null)
    val state: StateFlow<UiText?> = mutableState.asStateFlow()

    fun setState(text: UiText) { mutableState.value = text }
}
