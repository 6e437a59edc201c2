package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.StringResId
import com.bravitro.engine.client.theme.AccentControls

// Matches forward and backward slashes.
private val pathSeparatorRegex = Regex("[/\\\\]")

@Composable
private fun NewProjectSheetHost(
    controller: ProjectsListController,
    creatingState: State<Boolean>,
    sheetVisible: MutableState<Boolean>,
) {
    val isOffline = controller.isOffline
    val isRefreshing = controller.isRefreshing
    // Keyed on the controller so the label function is rebuilt only when a different controller is
    // passed in, not on every recomposition.
    val locationLabel = remember(controller) { DefaultLocationLabelFunction(controller) }
    // The sheet is hidden before the flag check, so a tap while a creation is already running
    // still closes the sheet but sends no second request.
    val onSubmit = remember(creatingState, controller) {
        { name: String, location: String ->
            setExpanded(sheetVisible, false)
            // Skip the request while a project is already being created.
            if (!getFlag(creatingState)) {
                controller.createProject(name, location)
            }
        }
    }
    renderNewProjectSheetContent(isOffline, isRefreshing, locationLabel, onSubmit)
}

private fun dismissNewProjectSheet(sheetVisible: MutableState<Boolean>) {
    setExpanded(sheetVisible, false)
}

@Composable
private fun DuplicateProjectPromptSurface(
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.extraLarge,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        content()
    }
}

private fun dismissPromptDialog(dialogVisible: MutableState<Boolean>) {
    setExpanded(dialogVisible, false)
}

@Composable
private fun ColumnScope.DuplicateProjectPromptBox(
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    Box(modifier = modifier) {
        content()
    }
}

@Composable
private fun CreateAnywayButton(controller: ProjectsListController) {
    val colors = AccentControls.buttonColors()
    // Keyed on the controller so the button keeps one click handler across recompositions instead
    // of getting a new lambda each time.
    val onClick = remember(controller) { CreateDuplicateConfirmAction(controller) }
    Button(
        onClick = onClick,
        modifier = Modifier.testTag("engine.projects_list.duplicate_prompt.create_anyway"),
        colors = colors,
    ) {
        Text(EngineTexts.current.common.createAnyway)
    }
}

@Composable
private fun CancelDuplicateButton(controller: ProjectsListController) {
    // Same keying as the confirm action: one dismiss handler per controller.
    val onClick = remember(controller) { DuplicateDismissAction(controller) }
    TextButton(onClick = onClick) {
        Text(EngineTexts.current.common.cancel)
    }
}

@Composable
private fun DuplicateProjectBodyText(prompt: DuplicateProjectPrompt) {
    // The prompt message goes in as the argument of the duplicate-body string, so the resolver
    // picks the plural form from it.
    Text(
        text = LocalStringResolver.current.resolve(
            StringResId.PROJECT_DUPLICATE_BODY,
            prompt.message,
        ),
        modifier = Modifier.testTag("engine.projects_list.duplicate_prompt"),
    )
}
