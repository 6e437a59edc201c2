package com.bravitro.engine.client.screens.settings

import kotlinx.coroutines.flow.StateFlow

/** What the memory import sheet calls: paste, read, choose per card, undo, save. */
internal interface ImportActions {
    val state: StateFlow<ImportUiState>

    fun setText(s: String)

    fun startReading()

    fun keepMemory(s: String)

    fun skipMemory(s: String)

    fun addMemory(s: String)

    fun markUnchosenKept()

    fun undoLastChoice()

    fun saveChoices()

    fun reset()

    fun cancelReading()

    // The names the sheet's handlers call (ReadHandler, UndoHandler, SaveHandler, ClipboardPaster).
    fun onRead() = startReading()

    fun onUndo() = undoLastChoice()

    fun onSave() = saveChoices()

    fun onPaste(text: String) = setText(text)
}
