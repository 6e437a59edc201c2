/*
 * Holds the folder picker button's icon as one stored composable lambda. Because the holder is a
 * singleton, every use passes the same lambda instance, and that lambda draws the icon through a
 * private function.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppIcons

/**
 * Lambda-slot stash for [FolderPickerButton]'s icon-button content. The
 * `val` is type-annotated `@Composable` so it is a composable function
 * literal at declaration time.
 */
internal object FolderPickerButtonLambdas {
    @Composable
    private fun renderFolderIcon() {
        // The description text comes from whichever string resolver the composition provides where
        // this icon is drawn.
        Icon(
            imageVector = AppIcons.folder(Icons.Default),
            contentDescription = LocalStringResolver.current.resolve(UiString.CHOOSE_FOLDER),
        )
    }

    val buttonContent: @Composable () -> Unit = { renderFolderIcon() }
}
