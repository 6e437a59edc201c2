/*
 * Holds two composable lambdas, a settings label and a settings icon, each built once with the
 * object and returned by its own getter, so every caller gets the same instance.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

internal object ShortcutsSingletons {
    /**
     * Reads the resolver at composition time so the label follows the provided
     * LocalStringResolver.
     */
    private val openSettingsLambda: @Composable () -> Unit = @Composable {
        val stringResolver = LocalStringResolver.current
        Text(stringResolver.resolve(UiText.OPEN_FULL_SETTINGS))
    }
    private val settingsIconLambda: @Composable () -> Unit = @Composable {
        // A null content description marks the icon as decorative for accessibility services.
        Icon(Icons.Default.Settings, contentDescription = null)
    }
    fun getOpenSettingsLambda(): @Composable () -> Unit = openSettingsLambda
    fun getSettingsIconLambda(): @Composable () -> Unit = settingsIconLambda
}
