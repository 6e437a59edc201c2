/*
 * Adds the attach pickers' icons to the outlined Material set as extension getters, so
 * Icons.Outlined.photos, camera and files each read the matching outlined Material icon.
 */
package com.bravitro.engine.client.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.ui.graphics.vector.ImageVector

/* The attach pickers' button icons (Material icons). */

val Icons.Outlined.photos: ImageVector get() = PhotoLibrary

val Icons.Outlined.camera: ImageVector get() = PhotoCamera

val Icons.Outlined.files: ImageVector get() = AttachFile
