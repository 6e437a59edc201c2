/*
 * Holds one shared composable lambda, created once with the object, that draws the outlined
 * code-files icon from AppIcons.
 */
package com.bravitro.engine.client.screens.code

import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.theme.AppIcons

object CodeFilesSectionSingletons {
    val iconComposable: @Composable () -> Unit = { IconContent() }

    @Composable
    private fun IconContent() {
        // With a null contentDescription, accessibility services treat the icon as decorative and
        // do not announce it.
        Icon(AppIcons.codeFilesIcon(Icons.Outlined), contentDescription = null)
    }
}
