package com.bravitro.engine.client.theme

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material3.NavigationDrawerItemColors
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.NavigationRailItemColors
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/* The home navigation's icons and item styling (drawer and rail), Material icons and defaults. */

val Icons.Outlined.ChatsIcon: ImageVector get() = ChatBubbleOutline

val Icons.Outlined.ProjectsIcon: ImageVector get() = Folder

val Icons.Filled.ShortcutsIcon: ImageVector get() = Bolt

/** The same file icon the all-files pane uses ([AppIcons.mirrored]). */
val Icons.AutoMirrored.Outlined.AllFilesIcon: ImageVector get() = AppIcons.mirrored(this)

object NavItemDefaults {
    /** Inset of drawer items from the sheet edge (Material's drawer item padding). */
    val horizontalPadding: Dp = 12.dp

    val shape: Shape = CircleShape

    @Composable
    fun drawerItemColors(): NavigationDrawerItemColors = NavigationDrawerItemDefaults.colors()

    @Composable
    fun railItemColors(): NavigationRailItemColors = NavigationRailItemDefaults.colors()
}
