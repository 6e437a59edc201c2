/*
 * Holds a composable lambda that draws the folder icon, labelling it for accessibility with text
 * from the composition's current string resolver.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import androidx.compose.material.icons.filled.Folder

val folderPickerIcon: @Composable() () -> Unit =
    @Composable {
    // The label is resolved each time this composes, so it follows whatever resolver the caller
    // provides.
    androidx.compose.material3.Icon(imageVector = Icons.Default.Folder, contentDescription = LocalStringResolver.current.resolve(UiText.CHOOSE_FOLDER))
}
