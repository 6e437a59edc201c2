package com.bravitro.engine.client.screens

import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.platform.LocalTimeFormatter
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.GlassAlertDialog
import com.bravitro.engine.client.theme.GlassModalBottomSheet

// The projects list screen composable, which lays out the top bar, the new-project button,
// the list body and the duplicate, error and delete dialogs.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProjectsListScreen(
    component: PlanScreenContract,
    navigationIcon: (@Composable () -> Unit)? = null,
) {
    val projects by component.plans.collectAsState()
    val statuses by component.modelInfoMap.collectAsState()
    val loading by component.busyFlag.collectAsState()
    // Both the visibility flag and the typed name are remembered here, so they survive
    // recomposition but are lost when the screen leaves composition.
    var showDialog by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    // The project awaiting delete confirmation. Null means no prompt is up.
    var pendingDelete by remember { mutableStateOf<PlanDto?>(null) }

    Scaffold(
        topBar = { ProjectsListTopBar(navigationIcon, component) },
        floatingActionButton = { NewProjectFab(showDialog) { showDialog = true } },
        content = { paddingValues ->
            ProjectsListContent(projects, showDialog, component, name, statuses, pendingDelete, paddingValues)
        },
    )

    // Where the platform flag is set the dialog content sits in an alert dialog, else in a
    // bottom sheet; dismissing either closes it.
    if (showDialog) {
        // The content is built once and handed to either container, so the alert dialog and the
        // bottom sheet show the same duplicate form and both can close it through the callback.
        val promptDialogContent = @Composable { ProjectDuplicateDialog(component, loading, showDialog) { showDialog = it } }
        val promptModifier = Modifier.dialogFrame()
        if (LocalTimeFormatter.isEnabled()) {
            // The dismiss lambda is remembered so the dialog gets the same instance on every
            // recomposition instead of a new one each pass.
            BasicAlertDialog(onDismissRequest = remember { { showDialog = false } }) {
                DuplicatePromptSurface(promptModifier, promptDialogContent)
            }
        } else {
            GlassModalBottomSheet(onDismissRequest = remember { { showDialog = false } }) { DuplicatePromptBox(promptModifier, promptDialogContent) }
        }
    }

    // The duplicate prompt, the error prompt and the delete prompt each depend on their own state,
    // so more than one can be on screen at the same time.
    val selection by component.projectState.collectAsState()

    // Duplicate-project prompt, shown while the component reports a duplicate.
    selection?.let { duplicate ->
        GlassAlertDialog(
            onDismissRequest = remember(component) { component::onDuplicateDismissed },
            confirmButton = { CreateAnywayButton(component) },
            dismissButton = { CancelDuplicateButton(component) },
            title = projectExistsTitleLambda,
            text = { DuplicateBodyText(duplicate) },
        )
    }

    val error by component.errorMessage.collectAsState()

    // Project-creation failure prompt, shown while an error message is set.
    error?.let { message ->
        GlassAlertDialog(
            onDismissRequest = remember(component) { component::onCreateErrorDismissed },
            confirmButton = { CreateProjectButton(component) },
            title = projectActionFailedTitleLambda,
            text = { ProjectNameLabel(message) },
        )
    }

    // The delete prompt shows while a project is pending; dismissing it sets the pending project
    // back to null, and confirming passes a setter so the delete step can clear or replace it.
    pendingDelete?.let { plan ->
        val resolver = LocalStringResolver.current
        // The confirm handler is keyed on both component and plan so a new pending project gets a
        // fresh lambda instead of one that still closes over the earlier plan.
        ConfirmDialog(
            title = resolver.resolve(UiText.DELETE_PROJECT_TITLE),
            body = resolver.format(UiText.DELETE_PROJECT_BODY, plan.title),
            confirmLabel = resolver.resolve(UiText.DELETE),
            onConfirm = remember(component, plan) { { confirmDeleteProject(component, plan, { pendingDelete = it }) } },
            onDismiss = remember { { pendingDelete = null } },
            modifier = Modifier.testTag("engine.projects_list.delete_prompt"),
            destructive = true,
            confirmTestTag = "engine.projects_list.delete_prompt.confirm",
        )
    }
}
