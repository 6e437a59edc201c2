/*
 * Names the folder tree's row icons as Icons extensions, each returning a stock Material vector.
 */
package com.bravitro.engine.client.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Folder
import androidx.compose.ui.graphics.vector.ImageVector

/* The project folder tree's row icons (Material icons). */

val Icons.Filled.FolderIcon: ImageVector get() = Folder

/**
 * Auto-mirrored, so it flips in right-to-left layouts.
 */
val Icons.AutoMirrored.Filled.FileIcon: ImageVector get() = InsertDriveFile
