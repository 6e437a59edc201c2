/*
 * Provides one lazily created lambda that shows the text size picker inside a column.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object ReadingSettingsComposables {
    val contentLambda: @Composable ColumnScope.() -> Unit by lazy {
        { TextSizePicker() }
    }
}
