/*
 * Holds composable lambdas for the home tabs' settings and all-files entries, with labels that
 * read the string resolver when invoked and outlined icons drawn without a content description.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AllFilesIcon

/**
 * Composable labels and icons used by the home tabs screen.
 */
internal object HomeTabsComposables {

    /**
     * The resolver is read inside the lambda because a CompositionLocal can only be read during
     * composition, not when the object is initialized.
     */
    val settingsLabel: @Composable () -> Unit = {
        val strings = LocalStringResolver.current
        Text(strings(UiText.SETTINGS))
    }

    /**
     * A null content description makes screen readers skip the icon.
     */
    val settingsIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Settings, contentDescription = null)
    }

    val allFilesLabel: @Composable () -> Unit = { Text(LocalStringResolver.current(UiText.ALL_FILES)) }

    val autoMirroredIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Outlined.AllFilesIcon, contentDescription = null)
    }
}
