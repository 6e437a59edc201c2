package com.bravitro.engine.client.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.bravitro.engine.api.image.ImageFileChecker
import com.bravitro.engine.api.media.AudioRequestPolicy
import com.bravitro.engine.client.theme.AppIcons
import com.bravitro.engine.client.theme.Info
import com.bravitro.engine.client.theme.MessageAction

private enum class FilesSheetState {
    Loading,
    Error,
    Empty,
    Content,
}

private enum class FilePreviewKind {
    Image,
    Audio,
}

private data class FilePreviewData(
    val kind: FilePreviewKind,
    val data: ByteArray,
)

/**
 * Phone-only bottom sheet exposing the session's working directory through [sessionApi].
 *
 * Pass a different [sessionApi] to reuse the drawer for another directory browser; session paths
 * are forwarded unchanged to [onOpenPath] and [onInsertPath].
 */
@Composable
fun SessionProjectFilesSheet(
    api: EngineApi,
    sessionId: String,
    onDismiss: () -> Unit,
    onOpenPath: (String) -> Unit,
    onInsertPath: (String) -> Unit,
    sessionApi: SessionApi = SessionBackedSessionApi(api, sessionId),
    initialHistoryListOpen: Boolean = false,
) {
    /**
     * The sheet renders nothing outside a compact window, so wider layouts must host
     * SessionProjectFilesContent themselves.
     */
    if (!isCompactWindowSizeClass(currentWindowSizeClass())) return
    /**
     * Keyed on all three inputs so switching session or directory source builds a fresh view model
     * instead of showing the previous listing.
     */
    val viewModel = remember(api, sessionId, sessionApi) {
        SessionProjectFilesViewModel(api, sessionId, sessionApi)
    }
    /**
     * SessionProjectFilesContent registers the same dispose on this view model, so dispose runs
     * twice when the sheet leaves composition and must tolerate repeat calls.
     */
    DisposableEffect(viewModel) {
        onDispose { viewModel.dispose() }
    }
    LaunchedEffect(viewModel) { viewModel.load() }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        SessionProjectFilesContent(
            viewModel = viewModel,
            onOpenPath = {
                onDismiss()
                onOpenPath(it)
            },
            onInsertPath = {
                onDismiss()
                onInsertPath(it)
            },
            initialHistoryListOpen = initialHistoryListOpen,
        )
    }
}

@Composable
fun SessionProjectFilesContent(
    viewModel: SessionProjectFilesViewModel,
    onOpenPath: (String) -> Unit,
    onInsertPath: (String) -> Unit,
    initialHistoryListOpen: Boolean = false,
) {
    DisposableEffect(viewModel) {
        onDispose { viewModel.dispose() }
    }

    val state by viewModel.state.collectAsState()
    // Read once per view model; later changes to initialHistoryListOpen do not reopen or close the
    // list.
    val showHistoryList = remember(viewModel) {
        viewModel.isCompactHistoryListVisible(initialHistoryListOpen)
    }
    // Reads the state value directly rather than the collected state, so this decision is taken
    // from whatever value is current at recomposition time.
    val historyTitle = filesDrawerShouldSplitHistoryPane(viewModel.state.value, showHistoryList)
    // The interaction bundle is rebuilt only when the path callbacks change; the history callbacks
    // are bound to the view model captured at that point.
    val interactions = remember(onOpenPath, onInsertPath) {
        FilesDrawerInteractions(
            onOpenPath = onOpenPath,
            onInsertPath = onInsertPath,
            onOpenHistory = viewModel::openHistory,
            onOpenHistoryOnCompact = viewModel::openHistoryOnCompact,
        )
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.88f)
            .padding(horizontal = 16.dp)
            .testTag("sessionProjectFiles"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = filesDrawerTitle(state),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
        )
        if (historyTitle != null) {
            TwoPaneHistoryBand(state, historyTitle, interactions, viewModel)
        } else {
            FilesDrawerBody(state, showHistoryList, interactions)
        }
    }

    // Each emitted preview opens its own platform dialog, and closing that dialog tells the view
    // model the preview is gone so the next one can be shown.
    LaunchedEffect(viewModel) {
        viewModel.previewData.collect { preview ->
            val window = currentPlatformWindow()
            val dialog = when (preview.kind) {
                FilePreviewKind.Image -> openImagePreview(window, preview.data)
                FilePreviewKind.Audio -> openAudioPreview(window, preview.data)
            }
            dialog.invokeOnClose { viewModel.closePreview() }
        }
    }
}

@Composable
private fun ColumnScope.TwoPaneHistoryBand(
    state: SessionProjectFilesViewModel.State,
    historyTitle: String,
    interactions: FilesDrawerInteractions,
    viewModel: SessionProjectFilesViewModel,
) {
    // A history request while in two-pane mode forces the pane open; a request turning inactive
    // leaves the pane as it is.
    LaunchedEffect(viewModel) {
        viewModel.historyRequestActive.collect { active ->
            if (active) viewModel.setHistoryPaneExpanded(true)
        }
    }
    // Drag state lives only in this composition and is lost when the band leaves it, unlike
    // twoPaneFraction held by the view model.
    val paneState = remember { FilesDrawerDragState() }
    Text(
        text = historyTitle,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.fillMaxWidth().testTag("sessionProjectFilesHistoryPaneTitle"),
    )
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .testTag("sessionProjectFilesTwoPane"),
    ) {
        val panePadding = 12.dp
        val outerPad = 8.dp
        // Width usable for the split excludes the divider padding on both sides; with a 400dp
        // sheet this leaves 376dp for the two panes and the handle.
        val availableWidth = maxWidth - panePadding * 2
        val gap = if (viewModel.historyPaneExpanded) 0.dp else panePadding
        // While the history pane is expanded the divider carries no drag handling, so the split
        // can only change while the pane is collapsed; the gap term drops to zero in that state
        // because the divider padding is not counted against the width.
        val events = if (viewModel.historyPaneExpanded) Modifier else Modifier.draggable(
            rememberDraggableState { delta ->
                paneState.onDelta(
                    deltaPx = delta, gapPx = gap.value, availablePx = availableWidth.value,
                    keepOpenAfterDrag = true,
                )
            },
            Orientation.Horizontal,
            onDragStarted = { totalPx = 0f },
            onDragStopped = {
                viewModel.setHistoryPaneExpanded(
                    paneState.onDragStopped(availableWidth.value, gap.value)
                )
            },
        )
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
            // The left pane weight and the right pane weight always sum to one: a live drag
            // fraction wins over the stored twoPaneFraction, so both panes follow the finger and
            // snap back to the stored split once dragFraction is cleared.
            Box(
                modifier = Modifier
                    .weight(paneState.dragFraction ?: viewModel.twoPaneFraction)
                    .fillMaxHeight()
                    .padding(start = outerPad),
                contentAlignment = Alignment.Center,
            ) { FilesDrawerBody(state, showHistoryList = false, interactions) }
            Box(
                modifier = Modifier
                    .padding(panePadding)
                    .width(28.dp)
                    .fillMaxHeight()
                    .semantics { contentDescription = "Drag to resize panes" }
                    .testTag("sessionProjectFilesPaneDivider")
                    .pointerHint(PointerIcon(AppIcons.PointerHintColResize))
                    .then(events),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    AppIcons.MoreVert(),
                    contentDescription = null,
                    tint = Theme.colorScheme.onSurfaceVariant,
                    modifier = Modifier
                        .rotate(90f)
                        .size(24.dp),
                )
            }
            Box(
                modifier = Modifier
                    .weight(1f - (paneState.dragFraction ?: viewModel.twoPaneFraction))
                    .fillMaxHeight()
                    .padding(end = outerPad),
                contentAlignment = Alignment.Center,
            ) { FilesDrawerBody(state, showHistoryList = true, interactions) }
        }
    }
}

@Composable
private fun ColumnScope.FilesDrawerBody(
    state: SessionProjectFilesViewModel.State,
    showHistoryList: Boolean,
    interactions: FilesDrawerInteractions,
) {
    // Only the Content state shows tabs; Loading, Error and Empty each replace the whole body.
    when (filesDrawerState(state)) {
        FilesSheetState.Loading -> {
            ThinkingBubble(modifier = Modifier.padding(vertical = 6.dp))
            Spacer(Modifier.height(8.dp))
        }
        FilesSheetState.Error -> FilesErrorState(state.error, interactions.onOpenHistoryOnCompact)
        FilesSheetState.Empty -> FilesEmptyState(state.historyPaneOpen, interactions.onOpenHistoryOnCompact)
        FilesSheetState.Content -> Column(
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            FilesReviewTabs(state.selectedTab, state.todos.size, interactions.onOpenHistory)
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                when (state.selectedTab) {
                    SessionProjectFilesViewModel.Tab.Files ->
                        FilesTab(state.root, state.files, state.selectedPath, interactions)
                    SessionProjectFilesViewModel.Tab.Changes ->
                        ChangesTab(state.files, state.selectedPath, interactions)
                    SessionProjectFilesViewModel.Tab.Plan ->
                        PlanTab(state.plan, state.todos, interactions.onOpenPath)
                }
                // The history list is drawn on top of the tab content at the same size, covering
                // it instead of pushing it aside.
                if (showHistoryList) {
                    FilesDrawerHistoryList(
                        onRestore = interactions.onOpenHistory,
                        modifier = Modifier.matchParentSize(),
                    )
                }
            }
        }
    }
}

@Composable
private fun FilesReviewTabs(
    selectedTab: SessionProjectFilesViewModel.Tab,
    todoCount: Int,
    onOpenHistory: (String) -> Unit,
) {
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        // Buttons follow declaration order of Tab entries, and index plus entry count pick each
        // segment's rounded shape, so adding a tab needs no shape changes here.
        SessionProjectFilesViewModel.Tab.entries.forEachIndexed { index, tab ->
            SegmentedButton(
                selected = selectedTab == tab,
                onClick = { onOpenHistory(tab.name) },
                shape = SegmentedButtonDefaults.itemShape(index, SessionProjectFilesViewModel.Tab.entries.size),
                modifier = Modifier.testTag(tab.tabTag()),
                label = {
                    val title = when (tab) {
                        SessionProjectFilesViewModel.Tab.Files -> "Files"
                        SessionProjectFilesViewModel.Tab.Changes -> "Changes"
                        SessionProjectFilesViewModel.Tab.Plan -> "Plan"
                    }
                    Text(if (tab == SessionProjectFilesViewModel.Tab.Plan) "$title $todoCount" else title)
                },
            )
        }
    }
}

@Composable
private fun FilesTab(
    root: String?,
    files: List<FileNode>,
    selectedPath: String?,
    interactions: FilesDrawerInteractions,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        root?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = Theme.colorScheme.onSurfaceVariant) }
        Divider()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(end = 4.dp),
        ) {
            files.forEach { file ->
                FileRow(file, file.path == selectedPath, interactions)
            }
        }
    }
}

@Composable
private fun ChangesTab(files: List<FileNode>, selectedPath: String?, interactions: FilesDrawerInteractions) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(end = 4.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // With no files the tab stays an empty scroll column; no placeholder message is shown
        // here.
        if (files.isEmpty()) return@Column
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Totals of zero are hidden, so a set of only additions shows just the plus label.
            files.sumOf { it.additions }.takeIf { it > 0 }?.let {
                Text("+$it", color = Theme.projectFilesFooter.additionLabel, fontWeight = FontWeight.SemiBold)
            }
            files.sumOf { it.deletions }.takeIf { it > 0 }?.let {
                Text("-$it", color = Theme.projectFilesFooter.deletionLabel, fontWeight = FontWeight.SemiBold)
            }
        }
        files.forEach { file ->
            FileRow(file, file.path == selectedPath, interactions)
        }
    }
}

@Composable
private fun PlanTab(plan: String?, todos: List<SessionTodoItem>, onOpenPath: (String) -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A blank plan path shows no button instead of one that would open an empty path.
        plan?.takeIf { it.isNotBlank() }?.let {
            TextButton(onClick = { onOpenPath(it) }) { Text("Open plan") }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(end = 4.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            todos.forEach { item ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(item.status.icon(), contentDescription = null, tint = item.status.tint())
                    Spacer(Modifier.padding(end = 8.dp))
                    Text(item.title, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun FilesDrawerMessage(
    title: String,
    body: String,
    tag: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 24.dp).testTag(tag),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(72.dp)
                .background(MaterialTheme.colorScheme.secondaryContainer, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The icon reflects whether the message offers an action
            Icon(
                if (onAction != null) Icons.Outlined.MessageAction else Icons.Outlined.Info,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = MaterialTheme.colorScheme.onSecondaryContainer,
            )
        }
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
        )
        Text(
            text = body,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // The action button needs both a label and a handler; a handler without a label still
        // switches the icon but draws no button.
        if (actionLabel != null && onAction != null) {
            FilledTonalButton(onClick = onAction, shapes = ButtonDefaults.shapes()) { Text(actionLabel) }
        }
    }
}

/**
 * A name counts as previewable if either the image check or the audio check accepts it; the audio
 * check is given the name as a path.
 */
fun isPreviewable(fileName: String): Boolean =
    ImageFileChecker.isSupportedImage(fileName) || AudioRequestPolicy.isAudioFilePath(fileName)
