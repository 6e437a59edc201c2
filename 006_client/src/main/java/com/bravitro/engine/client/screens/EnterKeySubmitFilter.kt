package com.bravitro.engine.client.screens

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class EnterKeySubmitFilter(
    private val busy: Boolean,
    private val prompt: String,
    private val onSubmit: () -> Unit,
) {
    /**
     * Submits on Ctrl/Meta-Enter key down when not [busy] and [prompt] is not blank;
     * returns true for every Ctrl/Meta-Enter event.
     */
    fun matchesEnterSubmit(event: KeyEvent): Boolean {
        // Ctrl or Meta both count, covering Ctrl-Enter and Cmd-Enter.
        val matched = event.key == Key.Enter && (event.isCtrlPressed || event.isMetaPressed)
        // Only key down submits, so the matching key up never submits again.
        if (matched && event.type == KeyEventType.KeyDown && !busy && prompt.isNotBlank()) {
            onSubmit()
        }
        // True even when busy, blank or key up; plain Enter is never matched.
        return matched
    }
}
