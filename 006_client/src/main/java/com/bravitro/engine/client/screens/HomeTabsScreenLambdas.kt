/*
 * Keeps the home tab screen's settings and all-files labels and icons as stored composable
 * lambdas, each public val pointing at the same instance as its private counterpart. Labels read
 * the string resolver from composition when invoked, so they only work inside a composition.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppIcons

/**
 * Lambda-slot stash for [HomeTabsScreen]'s composable lambda slots. Each
 * `val` is type-annotated `@Composable` so it is a composable function
 * literal at declaration time.
 */
internal object HomeTabsScreenLambdas {
    /**
     * The resolver is looked up on every invocation, so a different resolver provided higher in
     * the tree changes the label text.
     */
    private val renderSettingsLabel: @Composable () -> Unit = {
        val resolver = LocalStringResolver.current
        Text(text = resolver.resolve(UiString.SETTINGS))
    }
    val settingsLabel: @Composable () -> Unit = renderSettingsLabel

    /**
     * A null description marks the icon as decorative, so accessibility services skip it.
     */
    private val renderSettingsIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Settings, contentDescription = null)
    }
    val settingsIcon: @Composable () -> Unit = renderSettingsIcon

    private val renderAllFilesLabel: @Composable () -> Unit = {
        val resolver = LocalStringResolver.current
        Text(text = resolver.resolve(UiString.ALL_FILES))
    }
    val allFilesLabel: @Composable () -> Unit = renderAllFilesLabel

    /**
     * The vector comes from AppIcons given the auto-mirrored outlined set; the public name below
     * differs from this one but refers to the same lambda.
     */
    private val renderAllFilesIcon: @Composable () -> Unit = {
        Icon(
            imageVector = AppIcons.mirrored(Icons.AutoMirrored.Outlined),
            contentDescription = null
        )
    }
    val mirroredOutlinedIcon: @Composable () -> Unit = renderAllFilesIcon
}
