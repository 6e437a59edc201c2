/*
 * Keeps one empty composable ColumnScope lambda in a private field; the getter returns that stored
 * lambda rather than building a new one on each call.
 */
package com.bravitro.engine.client.designsystem.molecules

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// Shared empty content lambda used by SectionCard.
object SectionCardSingletons {
    private var sectionCardContent: @Composable ColumnScope.() -> Unit = {}

    fun getSectionCardContent(): @Composable ColumnScope.() -> Unit {
        return sectionCardContent
    }
}
