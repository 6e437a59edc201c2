package com.bravitro.engine.client.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.Info as MaterialInfo
import androidx.compose.ui.graphics.vector.ImageVector

/* The files drawer's folder and upload icons (Material icons). */

val Icons.Outlined.OpenFolder: ImageVector get() = Icons.Outlined.FolderOpen

val Icons.Outlined.UploadNow: ImageVector get() = Icons.Outlined.CloudUpload

/* The files sheet's message marks: one that offers an action, one that only informs. */

val Icons.Outlined.MessageAction: ImageVector get() = Icons.Outlined.Feedback

val Icons.Outlined.Info: ImageVector get() = MaterialInfo
