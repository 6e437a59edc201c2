package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.memory.ImportedField
import com.bravitro.engine.api.memory.ImportedMemory

/**
 * An entry of an import list: either a whole memory or a single field, each with its own id.
 */
sealed interface ImportedItem {
    val id: String

    /**
     * Printed as Memory(...), not the generated MemoryCard(...) form.
     */
    data class MemoryCard(override val id: String, val memory: ImportedMemory) : ImportedItem {
        override fun toString(): String = "Memory(id=$id, memory=$memory)"
    }

    data class ConflictEntry(override val id: String, val field: ImportedField) : ImportedItem {
        /** True when the field is not single-line and its current value is not blank. */
        val isMultiline: Boolean
            get() = !this.field.field.oneLine && this.field.current.isNotBlank()

        /**
         * Printed as Field(...), not ConflictEntry(...).
         */
        override fun toString(): String = "Field(id=$id, field=$field)"
    }
}
