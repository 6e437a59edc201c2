/*
 * Renders the projects list screen with Compose: a scaffold with a top bar, a new-project floating
 * button and a body that switches on the plans load state. The body shows a loading indicator, an
 * empty hint, an error banner with optional retry, or a filterable lazy list of project cards.
 * Screen data comes from the PlanScreenContract flows: plans, live sessions, busy flag, duplicate
 * prompt and error message. Dialog visibility, the filter text and the project pending deletion
 * live in remembered MutableState values that are passed down and written by child callbacks. Many
 * small get/set helpers wrap reads and writes of these states so that callbacks can share them.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.designsystem.atoms.sizedCentered
import com.bravitro.engine.client.nav.LocalIsDualPane
import com.bravitro.engine.client.platform.isEnabled
import com.bravitro.engine.client.screens.chat.SessionState
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.screens.state.formatRelativeTime
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentControls
import androidx.compose.material.icons.outlined.Folder
import com.bravitro.engine.client.theme.GlassAlertDialog
import com.bravitro.engine.client.theme.GlassDropdownMenu
import com.bravitro.engine.client.theme.GlassModalBottomSheet
import com.bravitro.engine.client.theme.Spacing
import kotlin.time.Clock
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.toImmutableList

// The projects list screen composable, which lays out the top bar, the new-project button,
// the list body and the duplicate, error and delete dialogs.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProjectsListScreen(
    component: PlanScreenContract,
    navigationIcon: (@Composable () -> Unit)? = null,
) {
    // Each collectAsState call subscribes the screen to a contract flow, so a new emission
    // recomposes whatever reads the resulting State.
    val projects = component.plans.collectAsState()
    val statuses = component.modelInfoMap.collectAsState()
    // The new-project sheet reads the busy flag when the form is submitted and skips createProject
    // while it is true.
    val loading = component.busyFlag.collectAsState()
    // Controls the new-project prompt. The floating button and the empty-state action set it to
    // true, and dismissing the prompt or submitting the form sets it back to false.
    val showDialog = remember { mutableStateOf(false) }
    // Despite its name, this holds the list filter text. It is passed to the content as the search
    // query, so the filter survives recompositions, and the clear-filter action writes an empty
    // string here.
    val name = remember { mutableStateOf("") }
    // The project awaiting delete confirmation. Null means no prompt is up.
    val pendingDelete = remember { mutableStateOf<PlanDto?>(null) }

    // The State objects themselves are passed down rather than their values, so the values are
    // read inside the content and top-bar scopes that use them.
    Scaffold(
        topBar = { ProjectsListTopBar(navigationIcon, component) },
        floatingActionButton = { NewProjectFab(showDialog) },
        content = { paddingValues ->
            ProjectsListContent(projects, showDialog, component, name, statuses, pendingDelete, paddingValues)
        },
    )

    // Where the platform flag is set the dialog content sits in an alert dialog, else in a
    // bottom sheet; dismissing either closes it.
    if (showDialog.value) {
        // Both containers below host this same form content and frame modifier, so only the
        // surrounding container differs between the two branches.
        val promptDialogContent = @Composable { NewProjectSheetHost(component, loading, showDialog) }
        val promptModifier = Modifier.dialogFrame()
        if (isEnabled()) {
            // The dismiss lambda is remembered so the same instance is passed on each
            // recomposition. It only hides the prompt, and the form's remembered text is dropped
            // when the form leaves composition.
            BasicAlertDialog(onDismissRequest = remember { { showDialog.value = false } }) {
                DuplicateProjectPromptSurface(promptModifier, promptDialogContent)
            }
        } else {
            // DuplicateProjectPromptBox is an extension on ColumnScope, so this call compiles only
            // because the bottom sheet's content lambda supplies a ColumnScope receiver.
            GlassModalBottomSheet(onDismissRequest = remember { { showDialog.value = false } }) { DuplicateProjectPromptBox(promptModifier, promptDialogContent) }
        }
    }

    // While this value is non-null, the duplicate prompt stays in composition. Create Anyway,
    // Cancel and dismiss each hand control back to the contract through remembered actions.
    val selection by component.projectState.collectAsState()

    // Duplicate-project prompt, shown while the component reports a duplicate.
    selection?.let { duplicate ->
        GlassAlertDialog(
            onDismissRequest = remember(component) { component::onDuplicateDismissed },
            confirmButton = { CreateAnywayButton(component) },
            dismissButton = { CancelDuplicateButton(component) },
            title = ProjectsListComposables.projectExistsTitle,
            text = { DuplicateProjectBodyText(duplicate) },
        )
    }

    // Dismissing the failure dialog calls onCreateErrorDismissed on the contract through a
    // remembered bound reference. The OK button goes through CreateErrorDismissAction instead.
    val error by component.errorMessage.collectAsState()

    // Project-creation failure prompt, shown while an error message is set.
    error?.let { message ->
        GlassAlertDialog(
            onDismissRequest = remember(component) { component::onCreateErrorDismissed },
            confirmButton = { CreateErrorConfirmButton(component) },
            title = ProjectsListComposables.projectActionFailedTitle,
            text = { CreateErrorMessage(message) },
        )
    }

    // The delete prompt shows while a project is pending; dismissing it sets the pending project
    // back to null, and confirming passes the state so the delete step can clear it.
    pendingDelete.value?.let { plan ->
        val resolver = LocalStringResolver.current
        // onConfirm is keyed on both the component and the plan, so a different pending project
        // gets a fresh lambda that deletes its own id. The body formats the plan title into the
        // delete message, so a plan titled "demo" is named in the prompt.
        ConfirmDialog(
            title = resolver.resolve(UiText.DELETE_PROJECT_TITLE),
            body = resolver.format(UiText.DELETE_PROJECT_BODY, plan.title),
            confirmLabel = resolver.resolve(UiText.DELETE),
            onConfirm = remember(component, plan) { { confirmDeleteProject(component, plan, pendingDelete) } },
            onDismiss = remember { { pendingDelete.value = null } },
            modifier = Modifier.testTag("engine.projects_list.delete_prompt"),
            destructive = true,
            confirmTag = "engine.projects_list.delete_prompt.confirm",
        )
    }
}

/**
 * Holds the new-project form state: title text, folder text, and a flag that is handed on as the
 * folder-picker failure flag. canCreate is true only when the title has a non-whitespace
 * character. With "   " as the title, the Create button stays disabled and Done only hides the
 * keyboard. The first flag decides whether any folder controls appear, and the second only picks
 * the wording of the folder field label.
 */
@Composable
private fun renderNewProjectSheetContent(
    showFolderField: Boolean,
    folderIsBuildWorkspace: Boolean,
    defaultLocationLabel: (String) -> String,
    onCreate: (String, String) -> Unit,
) {
    val titleState = remember { mutableStateOf("") }
    val folderState = remember { mutableStateOf("") }
    val expandedState = remember { mutableStateOf(false) }

    // Reading the title through getTitle during composition subscribes this scope, so each
    // keystroke recomputes canCreate.
    val title = getTitle(titleState)
    val canCreate = title.isNotBlank()
    // The controller may be null. Every hide call in the form goes through ?., so a missing
    // controller only skips hiding the keyboard.
    val controller = rememberFormKeyboard()

    FormScaffold(
        modifier = Modifier
            .padding(horizontal = 24.dp)
            .padding(top = 24.dp, bottom = 36.dp),
    ) {
        NewProjectSheetContent(
            showFolderField,
            controller,
            canCreate,
            onCreate,
            defaultLocationLabel,
            titleState,
            folderState,
            folderIsBuildWorkspace,
            expandedState,
        )
    }
}

/**
 * One card per project. The interaction source is shared with the card, so the card's press and
 * hover states drive the scale. menuOpenState gives each row its own overflow-menu flag. The test
 * tag uses the list index, so tags follow the row's position rather than the project id.
 */
@Composable
internal fun renderProjectSummaryRow(
    dto: PlanDto,
    index: Int,
    liveRun: SessionState?,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsState()
    val isHovered = interactionSource.collectIsHoveredAsState()
    val menuOpenState = remember { mutableStateOf(false) }

    // Shrinks slightly while pressed and grows slightly while hovered.
    val scale by animateFloatAsState(
        targetValue = when {
            // Pressed is checked first, so a row that is both pressed and hovered targets 0.98,
            // not 1.01, and a row with neither returns to 1. spring(0.5f) sets a damping ratio of
            // 0.5, so the scale overshoots a little before settling.
            isPressed.value -> 0.98f
            isHovered.value -> 1.01f
            else -> 1f
        },
        animationSpec = spring(0.5f),
        label = "row_scale"
    )
    val spacing = LocalSpacing.current

    ElevatedCard(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = spacing.rowHorizontalPadding, vertical = spacing.rowVerticalPadding)
            .scale(scale)
            .testTag(com.bravitro.engine.client.UiTestTags.projectsListRowKey(index)),
        interactionSource = interactionSource
    ) {
        projectSummaryRowContent(
            spacing,
            dto,
            liveRun,
            index,
            menuOpenState,
            onDelete,
        )
    }
}

/**
 * These getters and setters only read or write a State value. A getter called inside a composable
 * subscribes that scope, and a setter called from any callback recomposes the scopes that read the
 * state.
 */
private fun getPlanResult(state: State<LoadState<ImmutableList<PlanDto>>>): LoadState<ImmutableList<PlanDto>> {
    return state.value
}

private fun getLiveRunMap(state: State<ImmutableMap<String, SessionState>>): ImmutableMap<String, SessionState> {
    return state.value
}

private fun getFlag(state: State<Boolean>): Boolean {
    return state.value
}

private fun getExpanded(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Despite the name, this file uses setExpanded for the new-project dialog visibility flag.
 */
private fun setExpanded(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun getText(state: MutableState<String>): String {
    return state.value
}

private fun setText(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun getSelectedPlan(state: MutableState<PlanDto?>): PlanDto? {
    return state.value
}

/**
 * Because this is internal, other code in the module can set or clear a pending plan. Given the
 * screen's pending-delete state, a non-null plan brings up the delete prompt and null removes it.
 */
internal fun setSelectedPlan(
    state: MutableState<PlanDto?>,
    dto: PlanDto?,
) {
    state.value = dto
}

private fun getSelection(state: State<DuplicateProjectPrompt?>): DuplicateProjectPrompt? {
    return state.value
}

private fun getSearchText(state: State<String>): String {
    return state.value
}

/**
 * getTitle reads any string state: the name field here, and elsewhere in the file the name used
 * for the preview and for submission.
 */
private fun getTitle(state: MutableState<String>): String {
    return state.value
}

private fun setTitle(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun getDescription(state: MutableState<String>): String {
    return state.value
}

/**
 * setDescription writes whatever string state it receives. In this file that is the name field as
 * well as the folder field.
 */
private fun setDescription(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun getSelected(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * setSelected drives the folder-picker failure flag: true shows the bind-failed error text and
 * false hides it.
 */
private fun setSelected(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun getScale(state: State<Float>): Float {
    return state.value
}

private fun getEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * setEnabled drives the row overflow-menu flag: true expands the dropdown and false closes it.
 */
private fun setEnabled(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun isPressed(state: State<Boolean>): Boolean {
    return state.value
}

private fun isHovered(state: State<Boolean>): Boolean {
    return state.value
}

/**
 * Matches a single forward slash or backslash. Because replace removes every match, "a/b\c"
 * becomes "abc".
 */
private val pathSeparatorPattern = Regex("[/\\\\]")

@Composable
private fun BackButton(contract: PlanScreenContract) {
    // The action is remembered per contract, so recompositions reuse one click handler. The named
    // arguments select the other BackButton overload, which takes a click handler and a test tag.
    val callBack = remember(contract) { ScreenBackAction(contract) }
    BackButton(onClick = callBack, testTag = "engine.projects_list.back")
}

@Composable
private fun RefreshButton(contract: PlanScreenContract, parent: RowScope) {
    // RefreshAction is remembered per contract and used as the click handler. The icon content
    // comes from ProjectsListComposables.
    val callRefresh = remember(contract) { RefreshAction(contract) }
    IconButton(
        onClick = callRefresh,
        modifier = Modifier.testTag("engine.projects_list.refresh"),
        content = ProjectsListComposables.refreshIcon,
    )
}

@Suppress("FunctionNaming")
@Composable
private fun ProjectsListTopBar(
    customTopBar: (@Composable () -> Unit)?,
    contract: PlanScreenContract,
) {
    val title = ProjectsListComposables.projectsTitle
    // Without a custom navigation icon, a back button is shown unless the local flag is set.
    val navigationIcon: @Composable () -> Unit = customTopBar ?: when {
        LocalIsDualPane.current -> ProjectsListComposables.emptyContent
        else -> { { BackButton(contract = contract) } }
    }
    // The actions lambda runs with a RowScope receiver, which is passed on as the parent argument.
    EngineTopBar(
        title = title,
        navigationIcon = navigationIcon,
        actions = { RefreshButton(contract = contract, parent = this) },
    )
}

@Composable
private fun NewProjectFab(showNewProjectDialog: MutableState<Boolean>) {
    // The click only sets the shared dialog flag. ProjectsListScreen reads that flag and shows
    // either the alert dialog or the bottom sheet.
    ExtendedFloatingActionButton(
        onClick = remember { { setExpanded(showNewProjectDialog, true) } },
        text = ProjectsListComposables.newProjectText,
        icon = ProjectsListComposables.addIcon,
        modifier = Modifier.testTag("engine.projects_list.fab_new"),
    )
}

private fun LazyListScope.addProjectItems(
    items: ImmutableList<PlanDto>,
    contract: PlanScreenContract,
    needsArchive: State<Map<String, SessionState>>,
    showRecoverDialog: MutableState<PlanDto?>,
) {
    // Items are keyed by the plan id. The row content is called from a lambda: a class standing in
    // for a composable function type is not called by Compose itself.
    val itemContent = PlanListItemContent(items, contract, needsArchive, showRecoverDialog)
    // Keys in a lazy list must be unique, so two plans with the same id would make the list throw.
    // Stable keys also let a row keep its remembered state when items are reordered or filtered.
    items(
        count = items.size,
        key = IndexedItemMapper({ _: Int, dto: PlanDto -> dto.id }, items),
        contentType = ItemKClassMapper(items),
        itemContent = { index -> itemContent.invoke(this, index) },
    )
}

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun ProjectsListContent(
    loadState: State<LoadState<ImmutableList<PlanDto>>>,
    dialogOpen: MutableState<Boolean>,
    contract: PlanScreenContract,
    searchQuery: MutableState<String>,
    liveRunMap: State<Map<String, SessionState>>,
    selectedPlan: MutableState<PlanDto?>,
    paddingValues: PaddingValues,
) {
    Box(
        modifier =
            Modifier
                .testTag("engine.projects_list")
                .paddingAboveFoot(paddingValues)
                .fillMaxSize(),
    ) {
        // Each LoadState branch fills the box on its own. Only Content shows the filter field and
        // the list.
        when (val state = loadState.value) {
            is LoadState.Loading -> {
                LoadingIndicator(modifier = Modifier.align(Alignment.Center))
            }

            is LoadState.Empty -> {
                // The empty state's action sets the same dialog flag as the floating button, so it
                // opens the new-project prompt.
                EmptyState(
                    title = LocalStringResolver.current.text(UiString.EMPTY_PROJECTS),
                    icon = Icons.Outlined.Folder,
                    description = LocalStringResolver.current.text(UiString.PROJECTS_EMPTY_HINT),
                    actionLabel = LocalStringResolver.current.text(UiString.CREATE_PROJECT),
                    onAction = remember { { dialogOpen.value = true } },
                    testTag = "engine.projects_list.empty",
                    modifier = Modifier.align(Alignment.Center),
                )
            }

            is LoadState.Error -> {
                Column(
                    modifier = Modifier.align(Alignment.Center).padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    NoticeBanner(
                        message = state.message,
                        status = RunStatus.Failed,
                        testTag = "engine.projects_list.error",
                    )
                    // Retry appears only for retryable errors. For other errors, only the banner
                    // shows, and the top bar's refresh button remains.
                    if (state.retryable) {
                        Spacer(modifier = Modifier.height(16.dp))
                        Button(
                            onClick = remember(contract) { RetryRefreshAction(contract) },
                            colors = AccentControls.button(),
                        ) {
                            Text(LocalStringResolver.current.text(UiString.RETRY))
                        }
                    }
                }
            }

            is LoadState.Content -> {
                val projects = state.data
                val query = searchQuery.value

                // The filter result is remembered on the project list and the query, so it is
                // recomputed only when either changes. Example: query "api" keeps a plan titled
                // "My API" and one whose repoUrl contains "Api". A plan with a null repoUrl can
                // match only by title, because the == true check fails on null. A blank or
                // whitespace-only query returns the list unchanged.
                val visible =
                    remember(projects, query) {
                        if (query.isBlank()) {
                            projects
                        } else {
                            projects
                                .filter {
                                    it.title.contains(query, ignoreCase = true) ||
                                        (it.repoUrl?.contains(query, ignoreCase = true) == true)
                                }.toImmutableList()
                        }
                    }

                Column(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The field writes straight into the filter state, so each keystroke
                    // recomposes this branch and reruns the filter.
                    OutlinedTextField(
                        value = searchQuery.value,
                        onValueChange = { searchQuery.value = it },
                        label = { Text(LocalStringResolver.current.text(UiString.FILTER_PROJECTS)) },
                        singleLine = true,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(
                                    LocalSpacing.current.horizontalPadding,
                                    LocalSpacing.current.verticalPadding,
                                ).testTag("engine.projects_list.filter"),
                    )

                    // When nothing matches, the no-match notice sits above an empty list. Its
                    // action resets the query to an empty string, so every project shows again.
                    if (visible.isEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            EmptyState(
                                title =
                                    LocalStringResolver.current.format(UiString.NO_PROJECTS_MATCH, searchQuery.value),
                                actionLabel = LocalStringResolver.current.text(UiString.CLEAR_FILTER),
                                onAction = remember { { searchQuery.value = "" } },
                            )
                        }
                    }

                    // The bottom content padding is 88dp plus the scaffold's bottom inset, leaving
                    // extra scroll room beneath the last row.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding =
                            PaddingValues(
                                bottom = 88.dp + paddingValues.calculateBottomPadding(),
                            ),
                    ) {
                        addProjectItems(visible, contract, liveRunMap, selectedPlan)
                    }
                }
            }
        }
    }
}

/**
 * Connects the contract to the form. isOffline decides whether folder controls show, and
 * isRefreshing picks the folder label wording. onSubmit is remembered on the busy State object
 * itself, not its value, so it reads the current flag each time it runs.
 */
@Composable
private fun NewProjectSheetHost(
    controller: PlanScreenContract,
    creatingState: State<Boolean>,
    sheetVisible: MutableState<Boolean>,
) {
    val isOffline = controller.isOffline
    val isRefreshing = controller.isRefreshing
    val locationLabel = remember(controller) { DefaultLocationLabelFunction(controller) }
    val onSubmit = remember(creatingState, controller) {
        { name: String, location: String ->
            setExpanded(sheetVisible, false)
            // Skip the request while a project is already being created.
            if (!getFlag(creatingState)) {
                // The sheet is hidden before this check. A submit while a creation is running
                // therefore closes the form without creating anything.
                controller.createProject(name, location)
            }
        }
    }
    renderNewProjectSheetContent(isOffline, isRefreshing, locationLabel, onSubmit)
}

/**
 * Hides the new-project sheet by clearing its visibility flag.
 */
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
    // The bottom-sheet branch wraps the form in a plain Box with the same frame modifier the
    // alert-dialog branch gives its Surface.
    Box(modifier = modifier) {
        content()
    }
}

@Composable
private fun CreateAnywayButton(controller: PlanScreenContract) {
    val colors = AccentControls.button()
    // The confirm action is remembered per controller, and the accent button colours match the
    // other primary buttons on this screen.
    val onClick = remember(controller) { CreateDuplicateConfirmAction(controller) }
    Button(
        onClick = onClick,
        modifier = Modifier.testTag("engine.projects_list.duplicate_prompt.create_anyway"),
        colors = colors,
        content = ProjectsListComposables.createAnywayButtonContent,
    )
}

@Composable
private fun CancelDuplicateButton(controller: PlanScreenContract) {
    val onClick = remember(controller) { DuplicateDismissAction(controller) }
    TextButton(onClick = onClick, content = ProjectsListComposables.cancelButtonContent)
}

@Composable
private fun DuplicateProjectBodyText(prompt: DuplicateProjectPrompt) {
    // The duplicate body resource is resolved with the prompt's message as its argument, and the
    // test tag sits on the body text.
    Text(
        text = LocalStringResolver.current.resolve(
            UiText.PROJECT_DUPLICATE_BODY,
            prompt.message,
        ),
        modifier = Modifier.testTag("engine.projects_list.duplicate_prompt"),
    )
}

@Composable
private fun ProjectNamePreview(
    resolve: (String) -> String,
    name: MutableState<String>,
) {
    // Example: "  Demo  " previews as "Demo". A blank or whitespace-only name previews as
    // "my-project", the same fallback the folder placeholder and the default-location notice use.
    val trimmedName = getTitle(name).trim()
    val previewName = if (trimmedName.isBlank()) "my-project" else trimmedName
    Text(resolve(previewName))
}

@Composable
private fun CreateErrorMessage(message: String) {
    Text(message)
}

@Composable
private fun SaveLocationLabel(isDesktop: Boolean) {
    // true picks the project-folder wording, and false the save-documents-to wording.
    val saveLocationLabel =
        if (isDesktop) {
            LocalStringResolver.current.resolve(UiText.PROJECT_FOLDER_OPTIONAL)
        } else {
            LocalStringResolver.current.resolve(UiText.PROJECT_SAVE_DOCUMENTS_TO_OPTIONAL)
        }
    Text(saveLocationLabel)
}

@Composable
private fun NewProjectSheetActions(
    name: MutableState<String>,
    selected: MutableState<Boolean>,
) {
    // A chosen folder replaces the folder text and clears the failure flag. A binding failure sets
    // the flag, which shows the bind-failed error under the folder controls.
    FolderPickerButton(
        onFolderSelected = { folderName ->
            setDescription(name, folderName)
            setSelected(selected, false)
        },
        onBindingFailed = {
            setSelected(selected, true)
        },
    )
}

private fun confirmDeleteProject(
    state: PlanScreenContract,
    plan: PlanDto,
    selectedPlan: MutableState<PlanDto?>,
) {
    // Removal is requested first. Clearing the pending project afterwards is what takes the delete
    // prompt out of composition.
    state.removeItem(plan.id)
    setSelectedPlan(selectedPlan, null)
}

private fun stripPathSeparators(name: MutableState<String>, value: String) {
    // Separators are removed rather than replaced, so "my/app\x" is stored as "myappx".
    setTitle(name, value.replace(pathSeparatorPattern, ""))
}

private fun updateNameState(name: MutableState<String>, value: String) {
    setDescription(name, value)
}

private fun submitOnImeAction(
    hideKebabKeyboard: SoftwareKeyboardController?,
    canSubmit: Boolean,
    onSubmit: (String, String) -> Unit,
    name: MutableState<String>,
    description: MutableState<String>,
    keyboardActionScope: KeyboardActionScope,
) {
    // Same steps as submitOnDoneAction: hide the keyboard, then submit trimmed values only when
    // allowed.
    hideKebabKeyboard?.hide()
    if (canSubmit) {
        onSubmit(getTitle(name).trim(), getDescription(description).trim())
    }
}

private fun submitOnDoneAction(
    hideKebabKeyboard: SoftwareKeyboardController?,
    canSubmit: Boolean,
    onSubmit: (String, String) -> Unit,
    name: MutableState<String>,
    description: MutableState<String>,
    keyboardActionScope: KeyboardActionScope,
) {
    // The keyboard is hidden even when submission is not allowed. Both values are trimmed, so "
    // demo " and " /tmp/x " are sent as "demo" and "/tmp/x".
    hideKebabKeyboard?.hide()
    if (canSubmit) {
        onSubmit(getTitle(name).trim(), getDescription(description).trim())
    }
}

private fun confirmIfEnabled(
    enabled: Boolean,
    hideKebabKeyboard: SoftwareKeyboardController?,
    onSubmit: (String, String) -> Unit,
    name: MutableState<String>,
    description: MutableState<String>,
) {
    // Here the keyboard is hidden only when submission is allowed; a disabled call leaves it as it
    // is.
    if (enabled) {
        hideKebabKeyboard?.hide()
        onSubmit(getTitle(name).trim(), getDescription(description).trim())
    }
}

private fun resetNewProjectForm(
    name: MutableState<String>,
    errorMessage: MutableState<Boolean>,
) {
    // The clear-folder button passes the folder state here. The folder becomes empty, which brings
    // back the default-location notice and picker, and any bind-failed error is hidden.
    setDescription(name, "")
    setSelected(errorMessage, false)
}

private fun onNameChanged(
    name: MutableState<String>,
    errorMessage: MutableState<Boolean>,
    value: String,
) {
    // The folder picker calls this with the folder state, so the chosen absolute path is stored
    // and a previous failure message disappears.
    setDescription(name, value)
    setSelected(errorMessage, false)
}

private fun openFolderPicker(folderPickerError: MutableState<Boolean>) {
    // Setting the flag to true shows the bind-failed error text beneath the folder controls.
    setSelected(folderPickerError, true)
}

private fun clearSelectedPlan(plan: MutableState<PlanDto?>) {
    setSelectedPlan(plan, null)
}

@Composable
private fun CreateErrorConfirmButton(state: PlanScreenContract) {
    // The dismiss action is remembered per contract, so recompositions reuse one click handler.
    TextButton(onClick = remember(state) { CreateErrorDismissAction(state) }) {
        Text(LocalStringResolver.current.resolve(UiText.OK))
    }
}

@Composable
private fun NewProjectSheetContent(
    showFolderField: Boolean,
    controller: SoftwareKeyboardController?,
    dialogActionsEnabled: Boolean,
    onConfirm: (String, String) -> Unit,
    formatDefaultName: (String) -> String,
    newProjectNameState: MutableState<String>,
    newProjectFolderState: MutableState<String>,
    isLeftHanded: Boolean,
    folderPickerFailedState: MutableState<Boolean>
) {
    // The strings are read once here for most texts, but the label and icon lambdas read
    // LocalStringResolver again inside their own composable scopes.
    val strings = LocalStringResolver.current
    // Heading of the form, resolved from the string resolver read once above.
    Text(
        strings.resolve(UiText.NEW_PROJECT),
        style = MaterialTheme.typography.titleMedium,
    )
    Spacer(Modifier.height(16.dp))
    // Enter on the name field moves on to the folder text field when one is shown;
    // otherwise the name field is the last input and Enter commits the dialog.
    EditableTextField(
        value = newProjectNameState.value,
        onValueChange = remember { { raw: String -> updateNameState(newProjectNameState, raw) } },
        modifier = Modifier
            .fillMaxWidth()
            .testTag("engine.projects_list.new_project.name"),
        label = ProjectsListComposables.projectNameLabel,
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            imeAction = if (showFolderField && isEnabled()) ImeAction.Next else ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(
            onDone = remember<KeyboardActionScope.() -> Unit>(controller, dialogActionsEnabled, onConfirm) {
                {
                    // The Done handler is keyed on the controller, the can-create flag and
                    // onConfirm. A lambda built while the name was blank is therefore replaced
                    // once the name becomes valid, instead of still seeing false.
                    submitOnDoneAction(
                        controller, dialogActionsEnabled, onConfirm,
                        newProjectNameState, newProjectFolderState, this,
                    )
                }
            },
        ),
    )
    // Save location controls.
    if (showFolderField) {
        Spacer(Modifier.height(16.dp))
        if (isEnabled()) {
            // Typed folder text is stored exactly as entered, without stripping separators. The
            // placeholder derives the default location from the trimmed name: " demo " shows
            // formatDefaultName("demo"), and a blank name uses "my-project".
            EditableTextField(
                value = newProjectFolderState.value,
                onValueChange = remember { { raw: String -> newProjectFolderState.value = raw } },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("engine.projects_list.new_project.folder_path"),
                label = { SaveLocationLabel(isLeftHanded) },
                placeholder = {
                    val fallbackName = newProjectNameState.value.trim().ifBlank { "my-project" }
                    Text(formatDefaultName(fallbackName))
                },
                singleLine = true,
                trailingIcon = {
                    NewProjectSheetActions(newProjectFolderState, folderPickerFailedState)
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(
                    onDone = remember<KeyboardActionScope.() -> Unit>(controller, dialogActionsEnabled, onConfirm) {
                        {
                            // Done in the folder field runs the same guarded submit as the name
                            // field, with the same keys.
                            submitOnDoneAction(
                                controller, dialogActionsEnabled, onConfirm,
                                newProjectNameState, newProjectFolderState, this,
                            )
                        }
                    },
                ),
            )
        } else {
            // Otherwise the folder is chosen with a picker button.
            if (newProjectFolderState.value.isBlank()) {
                // Example: with name "  site " and no folder chosen, the notice shows the location
                // that formatDefaultName gives for "site".
                val previewName = newProjectNameState.value.trim().ifBlank { "my-project" }
                val previewPath = formatDefaultName(previewName)
                Text(
                    strings.resolve(UiText.PROJECT_LOCATION_NOTICE, previewPath),
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("engine.projects_list.new_project.default_location"),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The picker writes the chosen absolute path into the folder state and clears the
                // failure flag. Once the folder is non-blank, this branch gives way to the path
                // row.
                FolderPickerTextButton(
                    label = strings.resolve(UiText.USE_EXISTING_FOLDER),
                    onFolderSelected = remember {
                        { absolute: String ->
                            onNameChanged(newProjectFolderState, folderPickerFailedState, absolute)
                        }
                    },
                    onBindingFailed = remember { { folderPickerFailedState.value = true } },
                    testTag = "engine.projects_list.new_project.pick_folder",
                )
            } else {
                // A chosen folder is shown as read-only text with a clear button. Clearing empties
                // the folder, so the default notice and the picker return.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        newProjectFolderState.value,
                        modifier = Modifier
                            .weight(1f)
                            .testTag("engine.projects_list.new_project.folder_path"),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    IconButton(
                        onClick = remember {
                            {
                                resetNewProjectForm(newProjectFolderState, folderPickerFailedState)
                            }
                        },
                        modifier = Modifier.testTag("engine.projects_list.new_project.clear_folder"),
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Close,
                            contentDescription = LocalStringResolver.current.resolve(UiText.USE_DEFAULT_LOCATION),
                        )
                    }
                }
            }
        }
        // This sits outside the isEnabled branch, so the bind-failed error shows under either
        // style of folder control while the flag is set.
        if (folderPickerFailedState.value) {
            Text(
                strings.resolve(UiText.PROJECT_FOLDER_BIND_FAILED),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    Spacer(Modifier.height(24.dp))
    // enabled mirrors canCreate, and the click checks the same flag again before hiding the
    // keyboard and creating.
    Button(
        onClick = remember(dialogActionsEnabled, controller, onConfirm) {
            {
                if (dialogActionsEnabled) {
                    controller?.hide()
                    // Only the name is trimmed on this path; the folder text is passed as it is
                    // held.
                    onConfirm(
                        newProjectNameState.value.trim(),
                        newProjectFolderState.value,
                    )
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .testTag("engine.projects_list.new_project.create"),
        enabled = dialogActionsEnabled,
        colors = AccentControls.button(),
        content = ProjectsListComposables.createButtonContent,
    )
}

/**
 * Opens the row overflow menu by setting its flag.
 */
private fun openMenuState(menuState: MutableState<Boolean>) {
    setEnabled(menuState, true)
}



/**
 * Closes the row overflow menu; used for dismiss and before running a menu action.
 */
private fun closeMenuState(menuState: MutableState<Boolean>) {
    setEnabled(menuState, false)
}



// Closes the menu before running the chosen action.
private fun closeMenuAndRun(onClick: () -> Unit, menuState: MutableState<Boolean>) {
    setEnabled(menuState, false)
    onClick()
}


@Composable
private fun ColumnScope.projectSummaryMenuItem(
    testTagValue: Int,
    onClick: () -> Unit,
    menuState: MutableState<Boolean>,
) {
    val content = ProjectsListComposables.deleteText
    // This overload, which takes the index first, builds a standard dropdown item with the delete
    // text. It runs closeMenuAndRun and tags the item by row index.
    androidx.compose.material3.DropdownMenuItem(
        text = content,
        onClick = remember(onClick) {
            {
                closeMenuAndRun(onClick, menuState)
            }
        },
        modifier = Modifier.testTag(UiTestTags.projectsListRowMenuDeleteKey(testTagValue)),
    )
}

/**
 * The `Projects` tab screen. Each row shows the project title (primary), the last-activity
 * time-ago (secondary), and the live agent session status / current task when present; the
 * trailing overflow [IconButton] opens the row's own menu.
 */
data object ProjectsListScreen

/** Maps a row menu item to its label. */
private fun ProjectSummaryMenuItem.toMenuLabel(): UiText =
    when (this) {
        // The when has no else branch, so each menu item must map to a label here or the code does
        // not compile.
        ProjectSummaryMenuItem.OPEN -> UiText.OPEN_PROJECT
        ProjectSummaryMenuItem.ARCHIVE -> UiText.ARCHIVE_PROJECT
        ProjectSummaryMenuItem.DELETE -> UiText.DELETE_PROJECT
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
    // Lays out the card as a column: a title row, then optional lines for last activity, live
    // status and current task.
    Column(Modifier.fillMaxWidth().padding(spacing.cardPadding)) {
        Row(verticalAlignment = Alignment.Top) {
            Text(
                text = project.title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.width(spacing.small))
            // The box holds both the overflow button and its dropdown, so they share one parent.
            Box(Modifier.sizedCentered()) {
                IconButton(
                    onClick = remember { { openMenuState(menuState) } },
                    modifier = Modifier.testTag(UiTestTags.projectsListRowMenuKey(index)),
                ) {
                    Icon(imageVector = Icons.Filled.MoreVert, contentDescription = null)
                }
                // expanded reads the row's menu flag, and dismissing clears it.
                GlassDropdownMenu(
                    expanded = getEnabled(menuState),
                    onDismissRequest = remember { { closeMenuState(menuState) } },
                ) {
                    // This argument order (callback, index, state) selects the overload below that
                    // uses debugDropdownItem, not the one above that takes the index first.
                    projectSummaryMenuItem(onDelete, index, menuState)
                }
            }
        }
        (project.lastActivityAt ?: project.createdAt)?.let { timestamp ->
            Spacer(Modifier.height(LocalSpacing.current.extraSmall))
            // lastActivityAt falls back to createdAt, and the line is skipped when both are null.
            // The current time is read during composition, so the relative text changes only when
            // the row recomposes.
            Text(
                text = formatRelativeTime(timestamp, Clock.System.now().toEpochMilliseconds()),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // No live session means no status line. A present session adds a line tagged by row index.
        sessionState?.let { state ->
            Spacer(Modifier.height(LocalSpacing.current.extraSmall))
            val strings = LocalStringResolver.current
            // The when has no else branch, so these two cases cover every SessionState value.
            val label =
                strings.resolve(
                    when (state) {
                        SessionState.WAITING_ON_YOU -> UiText.LIVE_WAITING_ON_YOU
                        SessionState.WORKING -> UiText.LIVE_WORKING_ON_IT
                    },
                )
            Text(
                text = label,
                modifier = Modifier.testTag(UiTestTags.projectsListRowRunKey(index)),
                color = MaterialTheme.colorScheme.primary,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // The task line appears only for a non-null, non-blank task and is capped at two lines.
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
    // Closes the menu first, then runs onDelete. The label comes from toMenuLabel and the leading
    // icon from projectSummaryMenuLeadingIconLambda, both for DELETE.
    debugDropdownItem(
        label = ProjectSummaryMenuItem.DELETE.toMenuLabel(),
        onClick = {
            closeMenuState(menuState)
            onDelete()
        },
        leadingIcon = { projectSummaryMenuLeadingIconLambda(ProjectSummaryMenuItem.DELETE) },
    )
}
