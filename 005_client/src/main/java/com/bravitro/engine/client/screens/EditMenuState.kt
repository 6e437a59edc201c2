/*
 * Bundles cut, copy and paste callbacks with an open flag stored in caller-supplied state.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

@Stable
class EditMenuState(
    val cut: () -> Unit,
    val copy: () -> Unit,
    val paste: () -> Unit,
    val isEmpty: Boolean,
    private val openState: MutableState<Boolean>,
) {
    /**
     * Delegates to openState, so writes trigger recomposition of readers.
     */
    var isOpen: Boolean by openState
}
