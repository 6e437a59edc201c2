/*
 * Provides two composable lambdas for a settings shortcut: one renders the resolved open-settings
 * label, the other the filled settings icon.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

internal object ShortcutsLambdas {
    val openSettingsLambda: @Composable () -> Unit = { renderOpenSettingsText() }
    val settingsIconLambda: @Composable () -> Unit = { renderSettingsIcon() }

    @Composable
    private fun renderOpenSettingsText() {
        Text(LocalStringResolver.current.resolve(UiString.OPEN_FULL_SETTINGS))
    }

    @Composable
    private fun renderSettingsIcon() {
        // A null content description marks the icon as decorative, so accessibility services skip
        // it and any spoken label must come from elsewhere.
        Icon(Icons.Filled.Settings, contentDescription = null)
    }
}
