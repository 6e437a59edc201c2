package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable

/**
 * State and callbacks carried by an editable composer's context menu.
 */
@Stable
class ClipboardMenuState(val cut: () -> Unit, val copy: () -> Unit, val paste: () -> Unit, val isEmpty: Boolean, private val openState: MutableState<Boolean>) {
    /**
    * Whether the owning composer has requested the menu be visible.
    *
    * @return true when the menu should be shown
    */
    val isOpen: Boolean
        get() = openState.value

    /**
    * Shows or dismisses the owning composer's clipboard menu.
    *
    * @param open desired visibility
    */
    fun setOpen(open: Boolean) {
        // The owner holds this same MutableState, so writing it recomposes every reader of isOpen,
        // including the owning composer.
        openState.value = open
    }
}
