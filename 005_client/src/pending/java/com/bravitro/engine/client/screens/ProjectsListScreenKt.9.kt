package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.designsystem.atoms.sizedCentered
import com.bravitro.engine.client.screens.chat.SessionState
import com.bravitro.engine.client.screens.state.formatRelativeTime
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.GlassDropdownMenu
import com.bravitro.engine.client.theme.Spacing
import kotlin.time.Clock

/**
 * The `Projects` tab screen. Each row shows the project title (primary), the last-activity
 * time-ago (secondary), and the live agent session status / current task when present; the
 * trailing overflow [IconButton] opens the row's own menu.
 */
data object ProjectsListScreen

/** Maps a row menu item to its label. */
private fun ProjectSummaryMenuItem.toMenuLabel(): UiText =
    when (this) {
        ProjectSummaryMenuItem.OPEN -> Strings.OPEN_PROJECT
        ProjectSummaryMenuItem.ARCHIVE -> Strings.ARCHIVE_PROJECT
        ProjectSummaryMenuItem.DELETE -> Strings.DELETE_PROJECT
    }

/**
 * Card content of a project row: the title with its overflow menu, then the last activity,
 * the live session status and the current task, each only when present.
 */
@Composable
private fun ColumnScope.projectSummaryRowContent(
    spacing: Spacing,
    project: PlanDto,
    sessionState: SessionState?,
    index: Int,
    menuState: MutableState<Boolean>,
    onDelete: () -> Unit,
) {
    // The title row is followed by optional lines, each added only when its value is present.
    Column(Modifier.fillMaxWidth().padding(spacing.cardPadding)) {
        Row(verticalAlignment = Alignment.Top) {
            Text(
                text = project.title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.width(spacing.small))
            // The overflow button and its dropdown share this box, so the menu opens anchored to
            // the button.
            Box(Modifier.sizedCentered()) {
                IconButton(
                    onClick = remember { { openMenuState(menuState) } },
                    modifier = Modifier.testTag(UiTestTags.projectOverflowButton(index)),
                ) {
                    Icon(imageVector = Icons.Filled.MoreVert, contentDescription = null)
                }
                GlassDropdownMenu(
                    expanded = isMenuOpen(menuState),
                    onDismissRequest = remember { { closeMenuState(menuState) } },
                ) {
                    // Only the delete entry is rendered here, even though the open and archive
                    // labels are mapped.
                    projectSummaryMenuItem(onDelete, index, menuState)
                }
            }
        }
        (project.lastActivityAt ?: project.createdAt)?.let { timestamp ->
            Spacer(Modifier.height(LocalSpacing.current.extraSmall))
            Text(
                text = formatRelativeTime(timestamp, Clock.System.now().toEpochMilliseconds()),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The status line appears only while a session state is known; a null state hides it, and
        // both states map to their own label, so adding a state forces this when to be extended.
        sessionState?.let { state ->
            Spacer(Modifier.height(LocalSpacing.current.extraSmall))
            val strings = LocalStringResolver.current
            val label =
                strings.resolve(
                    when (state) {
                        SessionState.WAITING_ON_YOU -> UiText.LIVE_WAITING_ON_YOU
                        SessionState.WORKING -> UiText.LIVE_WORKING_ON_IT
                    },
                )
            Text(
                text = label,
                modifier = Modifier.testTag(UiTestTags.projectLiveStatus(index)),
                color = MaterialTheme.colorScheme.primary,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // A current task that is blank or whitespace-only is treated like a missing one, so no
        // empty line is shown under the status.
        project.currentTask?.takeIf { it.isNotBlank() }?.let { task ->
            Text(
                text = task,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** The dropdown panel content for the row overflow menu. */
@Composable
private fun ColumnScope.projectSummaryMenuItem(
    onDelete: () -> Unit,
    index: Int,
    menuState: MutableState<Boolean>,
) {
    // The menu is closed before the delete callback runs, so the dropdown does not stay expanded
    // over a row that may be removed.
    debugDropdownItem(
        label = ProjectSummaryMenuItem.DELETE.toMenuLabel(),
        onClick = {
            closeMenuState(menuState)
            onDelete()
        },
        leadingIcon = { projectSummaryMenuLeadingIconLambda(ProjectSummaryMenuItem.DELETE) },
    )
}
