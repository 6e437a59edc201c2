package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.Folder

/**
 * Shared composable slot; the icon's content description is resolved on each composition from the
 * current plural resolver.
 */
val folderPickerIcon: @Composable() () -> Unit =
    @Composable {
    // Icons.Default.Folder is an extension from this app's theme package, not the material icons
    // set.
    androidx.compose.material3.Icon(imageVector = Icons.Default.Folder, contentDescription = LocalStringResolver.current.resolve(UiText.CHOOSE_FOLDER))
}
