package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.Composable

/**
 * Stable-identity holder for the column content lambda that shows
 * [ReadingSettingsCard].
 */
internal object ReadingSettingsSingletons {
    /**
     * Held in an object so the same lambda instance is passed on every recomposition; an inline
     * lambda here would be a new instance each time the card's host recomposes.
     */
    val readingSettingsLambda: @Composable (androidx.compose.foundation.layout.ColumnScope) -> Unit = @Composable { ReadingSettingsContent(it) }

    @Composable
    private fun ReadingSettingsContent(it: androidx.compose.foundation.layout.ColumnScope) {
        ReadingSettingsCard()
    }
}
