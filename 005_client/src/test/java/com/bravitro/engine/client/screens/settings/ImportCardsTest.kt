/*
 * Tests the import sheet's conflict card layout rule and checks that MemoryImportViewModel drops a
 * read which completes after a reset. The view model gets its read as a lambda that suspends on a
 * CompletableDeferred, so the test decides when the read result arrives relative to reset().
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.memory.ImportField
import com.bravitro.engine.api.memory.ImportedField
import com.bravitro.engine.api.memory.ImportOutcome
import com.bravitro.engine.api.memory.MemoryImportResponse
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield

class ImportCardsTest {
    /**
     * Builds a conflict entry with id "f1" and the new value "new", so only the field and its
     * current value differ between cases.
     */
    private fun card(field: ImportField, current: String) =
        ImportedItem.ConflictEntry("f1", ImportedField(field, value = "new", current = current))

    @Test
    fun conflictCardIsMultilineOnlyForLongFieldsWithACurrentValue() {
        // A long field needs a current value that is not blank: a whitespace-only current value
        // counts as none, and FIRST_NAME is never multiline.
        assertEquals(true, card(ImportField.ABOUT_ME, "likes tea").isMultiline)
        assertEquals(false, card(ImportField.ABOUT_ME, "  ").isMultiline)
        assertEquals(false, card(ImportField.FIRST_NAME, "Ana").isMultiline)
    }

    @Test
    fun aResetWhileAReadRunsLeavesTheSheetClean() = runBlocking {
        val read = CompletableDeferred<MemoryImportResponse>()
        // The save and load lambdas throw, so the test fails if the model calls either of them.
        // The last two lambdas do nothing.
        val model = MemoryImportViewModel(this, { read.await() }, { error("no save") }, { error("no load") }, { _, _ -> }, {})
        model.setText("My name is Ana.")
        model.startReading()
        // Lets the reading coroutine start and suspend on read.await() before reset runs.
        yield()
        model.reset()
        read.complete(MemoryImportResponse(fields = listOf(ImportedField(ImportField.FIRST_NAME, "Ana", "")), outcome = ImportOutcome.READ))
        yield()
        // Even though the read then returns a field, the state must equal a fresh ImportUiState.
        assertEquals(ImportUiState(), model.state.value)
    }
}
