/*
 * Supplies one shared composable lambda for the cancel button content on the memory import page.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

internal object MemoryImportPageComposables {
    /**
     * Created once on first access, so every caller gets the same instance; the label is resolved
     * whenever it composes.
     */
    val cancelButtonLambda: @Composable RowScope.() -> Unit by lazy {
        { Text(LocalStringResolver.current.get(UiString.CANCEL)) }
    }
}
