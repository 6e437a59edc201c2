package com.bravitro.engine.client.design

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.offset
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.Brush
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset

/* The attach popover's surface, its icons and its start pull (Material parts; no glass blur here). */

/**
 * A control's popover: while [expanded], [content] shows on a [shape]d [containerColor] surface
 * anchored to the control, moved by [offset]; a tap outside calls [onDismiss].
 */
@Composable
fun GlassControlPopover(
    expanded: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier,
    shape: Shape,
    containerColor: Color,
    offset: DpOffset,
    content: @Composable ColumnScope.() -> Unit,
) = DropdownMenu(expanded, onDismiss, modifier, offset, shape = shape, containerColor = containerColor, content = content)

/** Moves the element [by] toward the start, so a padded control lines up with the text beside it. */
fun Modifier.pullStart(by: Dp): Modifier = offset(x = -by)

val Icons.Outlined.ChatFiles: ImageVector get() = FolderOpen

val Icons.Outlined.DrawImage: ImageVector get() = Brush

val Icons.Outlined.ImageFile: ImageVector get() = Image

val Icons.Outlined.LoadError: ImageVector get() = ErrorOutline

val Icons.AutoMirrored.Outlined.PlainFile: ImageVector get() = InsertDriveFile
