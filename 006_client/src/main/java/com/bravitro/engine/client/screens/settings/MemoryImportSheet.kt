/*
 * Draws one step of an import flow whose state is held entirely by [ImportActions]: it collects
 * `state`, picks a section from `state.step`, and sends every tap back through the actions. Past
 * collection and the coroutine scope for clipboard reads, the sheet holds no state of its own. In
 * review, `state.decisions` keyed by card id decides whether a card shows its two choice buttons
 * or the label of the choice taken. Save unlocks only once every card is decided and the step is
 * REVIEW.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.ListRow
import com.bravitro.engine.client.strings.UiString
import kotlinx.coroutines.launch

/**
 * The memory import sheet over [actions]: paste (or take the clipboard), read, a choice per card (memories: keep /
 * skip; profile fields: use the imported value / keep mine), undo, save; [onClose] leaves it.
 */
@Composable
internal fun MemoryImportSheet(actions: ImportActions, onClose: () -> Unit) {
    val res = LocalStringResolver.current
    // collectAsState recomposes the sheet each time the actions publish a new ImportUiState, so
    // the step, cards and decisions shown always follow the actions.
    val state by actions.state.collectAsState()
    val clipboard = LocalClipboard.current
    // The clipboard paste runs in a coroutine launched from this scope, which is cancelled when
    // the sheet leaves composition.
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxWidth().testTag("engine.settings.import"), verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.itemSpacing)) {
        Text(res.resolve(UiString.IMPORT_TITLE), style = MaterialTheme.typography.titleMedium)
        // A failure is shown above whatever step is current; showing it does not change the step.
        state.failure?.let { Text(it.text(res), color = MaterialTheme.colorScheme.error) }
        when (state.step) {
            ImportStep.PASTE -> {
                // The field is bound to `state.pasted`, and each keystroke goes through setText,
                // so the text on screen is the text the actions hold.
                OutlinedTextField(state.pasted, actions::setText, Modifier.fillMaxWidth().testTag("engine.settings.import.text"),
                    label = { Text(res.resolve(UiString.IMPORT_PASTE_HINT)) }, minLines = 3)
                Row {
                    TextButton(onClick = { scope.launch { ClipboardPaster(clipboard, actions).run(this) } }) { Text(res.resolve(UiString.IMPORT_PASTE_FROM_CLIPBOARD)) }
                    // Read stays disabled until the pasted text has a non-blank character; for
                    // example, "   " keeps it off.
                    TextButton(onClick = ReadHandler(actions), Modifier.testTag("engine.settings.import.read"), enabled = state.pasted.isNotBlank()) { Text(res.resolve(UiString.IMPORT_READ)) }
                    // Cancel at this step only calls onClose; the sheet itself does not call reset
                    // here.
                    TextButton(onClick = onClose) { Text(res.resolve(UiString.CANCEL)) }
                }
            }
            ImportStep.READING -> Row {
                Text(res.resolve(UiString.IMPORT_READING))
                // While reading, cancelReading is the only action offered.
                TextButton(onClick = actions::cancelReading) { Text(res.resolve(UiString.CANCEL)) }
            }
            // SAVING keeps the same cards and choice buttons on screen; only Save is locked,
            // because its enabled check needs REVIEW.
            ImportStep.REVIEW, ImportStep.SAVING -> {
                state.cards.forEach { card ->
                    val memory = card is ImportedItem.MemoryCard
                    val title = when (card) {
                        is ImportedItem.MemoryCard -> card.memory.text
                        is ImportedItem.ConflictEntry -> card.field.value
                    }
                    ListRow(title, Modifier.testTag("engine.settings.import.card.${card.id}")) {
                        // A null decision means the card is undecided and shows both buttons. SKIP
                        // shows the skip label, and every other mode shows the keep label.
                        when (state.decisions[card.id]) {
                            null -> Row {
                                TextButton(onClick = { actions.keepMemory(card.id) }, Modifier.testTag("engine.settings.import.keep.${card.id}")) {
                                    Text(res.resolve(if (memory) UiString.IMPORT_KEEP else UiString.IMPORT_USE_IMPORTED))
                                }
                                TextButton(onClick = { actions.skipMemory(card.id) }) {
                                    Text(res.resolve(if (memory) UiString.IMPORT_SKIP else UiString.IMPORT_KEEP_MINE))
                                }
                            }
                            ImportMode.SKIP -> Text(res.resolve(if (memory) UiString.IMPORT_SKIP else UiString.IMPORT_KEEP_MINE))
                            else -> Text(res.resolve(if (memory) UiString.IMPORT_KEEP else UiString.IMPORT_USE_IMPORTED))
                        }
                    }
                }
                // The saving line is added under the cards rather than replacing them.
                if (state.step == ImportStep.SAVING) Text(res.resolve(UiString.IMPORT_SAVING))
                Row {
                    // Undo is enabled only while `taken` holds at least one choice.
                    TextButton(onClick = UndoHandler(actions), enabled = state.taken.isNotEmpty()) { Text(res.resolve(UiString.IMPORT_UNDO)) }
                    // Save needs both the REVIEW step and no undecided card; with three cards and
                    // two decided, `firstUndecidedCard` is non-null and Save stays off.
                    TextButton(onClick = SaveHandler(actions), Modifier.testTag("engine.settings.import.save"),
                        enabled = state.step == ImportStep.REVIEW && state.firstUndecidedCard == null) { Text(res.resolve(UiString.IMPORT_SAVE)) }
                }
            }
            // Done leaves through onClose, the same path as Cancel on the paste step.
            ImportStep.SAVED -> Row {
                Text(res.resolve(UiString.MEMORY_IMPORTED))
                TextButton(onClick = onClose, Modifier.testTag("engine.settings.import.done")) { Text(res.resolve(UiString.IMPORT_DONE)) }
            }
        }
    }
}
