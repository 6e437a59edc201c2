/*
 * Supplies ready-made composable slot lambdas for the projects list screen. Each public val wraps
 * a private composable that draws one Text or Icon, with its wording resolved through the
 * localizer read from AppLocals. The lambdas are created once when the object initializes and can
 * be passed straight into slot parameters. The string lookup still runs inside each composable
 * body, so every composition resolves text with whatever localizer is current at that point in the
 * tree. Values with a RowScope receiver fit slots that supply a row scope, and the plain ones fit
 * slots with no receiver.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.AppLocals
import com.bravitro.engine.client.strings.UiString

object ProjectsListComposables {
    @Composable
    private fun renderProjectsTitle() {
        // Resolving inside the composable, not in the val, keeps the text tied to the current
        // composition instead of fixing it when the object is created.
        Text(AppLocals.localizer.current.resolve(UiString.PROJECTS))
    }
    val projectsTitle: @Composable (() -> Unit) = { renderProjectsTitle() }

    @Composable
    private fun renderEmptyContent() {
    }
    val emptyContent: @Composable (() -> Unit) = { renderEmptyContent() }

    @Composable
    private fun renderRefreshIcon() {
        Icon(imageVector = Icons.Default.Refresh, contentDescription = AppLocals.localizer.current.resolve(UiString.REFRESH))
    }
    val refreshIcon: @Composable (() -> Unit) = { renderRefreshIcon() }

    @Composable
    private fun renderNewProjectText() {
        Text(AppLocals.localizer.current.resolve(UiString.NEW_PROJECT))
    }
    val newProjectText: @Composable (() -> Unit) = { renderNewProjectText() }

    @Composable
    private fun renderAddIcon() {
        // A null content description marks this icon as decorative, so accessibility services do
        // not announce it.
        Icon(imageVector = Icons.Default.Add, contentDescription = null)
    }
    val addIcon: @Composable (() -> Unit) = { renderAddIcon() }

    @Composable
    private fun RowScope.renderRetryText() {
        Text(AppLocals.localizer.current.resolve(UiString.RETRY))
    }
    val retryText: @Composable (RowScope.() -> Unit) = { renderRetryText() }

    @Composable
    private fun renderFilterProjectsText() {
        Text(AppLocals.localizer.current.resolve(UiString.FILTER_PROJECTS))
    }
    val filterProjectsText: @Composable (() -> Unit) = { renderFilterProjectsText() }

    @Composable
    private fun RowScope.renderCreateAnywayText() {
        Text(AppLocals.localizer.current.resolve(UiString.CREATE_ANYWAY))
    }
    val createAnywayText: @Composable (RowScope.() -> Unit) = { renderCreateAnywayText() }

    @Composable
    private fun RowScope.renderCancelText() {
        Text(AppLocals.localizer.current.resolve(UiString.CANCEL))
    }
    val cancelText: @Composable (RowScope.() -> Unit) = { renderCancelText() }

    @Composable
    private fun renderProjectExistsTitle() {
        Text(AppLocals.localizer.current.resolve(UiString.PROJECT_EXISTS_TITLE))
    }
    val projectExistsTitle: @Composable (() -> Unit) = { renderProjectExistsTitle() }

    @Composable
    private fun RowScope.renderOkText() {
        Text(AppLocals.localizer.current.resolve(UiString.OK))
    }
    val okText: @Composable (RowScope.() -> Unit) = { renderOkText() }

    @Composable
    private fun renderProjectActionFailedTitle() {
        Text(AppLocals.localizer.current.resolve(UiString.PROJECT_ACTION_FAILED_TITLE))
    }
    val projectActionFailedTitle: @Composable (() -> Unit) = { renderProjectActionFailedTitle() }

    @Composable
    private fun renderProjectNameLabel() {
        Text(AppLocals.localizer.current.resolve(UiString.PROJECT_NAME_LABEL))
    }
    val projectNameLabel: @Composable (() -> Unit) = { renderProjectNameLabel() }

    @Composable
    private fun renderUseDefaultLocationIcon() {
        // The icon shows a close mark, while its description names the return to the default
        // location, and screen readers announce that description.
        Icon(imageVector = Icons.Default.Close, contentDescription = AppLocals.localizer.current.resolve(UiString.USE_DEFAULT_LOCATION))
    }
    val useDefaultLocationIcon: @Composable (() -> Unit) = { renderUseDefaultLocationIcon() }

    @Composable
    private fun RowScope.renderCreateText() {
        Text(AppLocals.localizer.current.resolve(UiString.CREATE))
    }
    val createText: @Composable (RowScope.() -> Unit) = { renderCreateText() }

    @Composable
    private fun renderMoreVertIcon() {
        // Icons.Filled and Icons.Default refer to the same icon set, so this icon matches the
        // style of the others.
        Icon(Icons.Filled.MoreVert, contentDescription = AppLocals.localizer.current.resolve(UiString.PROJECT_OPTIONS))
    }
    val moreVertIcon: @Composable (() -> Unit) = { renderMoreVertIcon() }

    @Composable
    private fun renderDeleteText() {
        Text(AppLocals.localizer.current.resolve(UiString.DELETE))
    }
    val deleteText: @Composable (() -> Unit) = { renderDeleteText() }
}
