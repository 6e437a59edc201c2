package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/** The entries of a project row's overflow menu. */
enum class ProjectSummaryMenuItem { OPEN, ARCHIVE, DELETE }

/** The width a dialog's content takes: at least 280dp, at most 560dp. */
fun Modifier.dialogFrame(): Modifier = widthIn(min = 280.dp, max = 560.dp)

/** A dropdown menu entry labelled with the resolved [label]. */
@Composable
fun debugDropdownItem(label: UiText, onClick: () -> Unit, leadingIcon: (@Composable () -> Unit)? = null) {
    DropdownMenuItem(
        text = { Text(LocalStringResolver.current.resolve(label)) },
        onClick = onClick,
        leadingIcon = leadingIcon,
    )
}

/** The icon before a project row's menu entry. */
@Composable
fun projectSummaryMenuLeadingIconLambda(item: ProjectSummaryMenuItem) {
    val image = when (item) {
        ProjectSummaryMenuItem.OPEN -> Icons.Outlined.FolderOpen
        ProjectSummaryMenuItem.ARCHIVE -> Icons.Outlined.Archive
        ProjectSummaryMenuItem.DELETE -> Icons.Outlined.Delete
    }
    Icon(image, contentDescription = null)
}
