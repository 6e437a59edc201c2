package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.memory.ImportField
import com.bravitro.engine.api.memory.ImportedField
import kotlin.test.Test
import kotlin.test.assertEquals

class ImportCardsTest {
    private fun card(field: ImportField, current: String) =
        ImportedItem.ConflictEntry("f1", ImportedField(field, value = "new", current = current))

    @Test
    fun conflictCardIsMultilineOnlyForLongFieldsWithACurrentValue() {
        assertEquals(true, card(ImportField.ABOUT_ME, "likes tea").isMultiline)
        assertEquals(false, card(ImportField.ABOUT_ME, "  ").isMultiline)
        assertEquals(false, card(ImportField.FIRST_NAME, "Ana").isMultiline)
    }
}
