/*
 * Builds the screen that lists every file the controller reports, plus pure helpers that prepare
 * that list: prepareEntries renames deliverable files after their project and numbers repeated
 * names, attachChats and pickChat link entries to a chat, and deliverableProjectId reads the
 * project id out of a path. AllFilesScreen collects the controller's state and draws a spinner, a
 * failure view or the file list. The list rows come from FileListItemContent, which shares the
 * chooser state with this screen. When a row sets that state to a list of entries, a
 * project-picking dialog opens. Choosing a project there clears the state and calls selectFolder.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.image.ImageSizing
import com.bravitro.engine.api.media.AudioRequestPolicy
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.platform.trimTitle
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.GlassAlertDialog
import com.bravitro.engine.client.theme.AppIcons
import kotlin.time.Instant

// The chat an entry came from: its own back-reference when it has one, else the most recently
// active chat among the entries of the same project that carry the same file name.
public fun pickChat(all: List<AllFilesEntry>, entry: AllFilesEntry): AllFilesChat? =
    entry.chat ?: all.asSequence()
        .filter { it.projectId == entry.projectId && fileName(it) == fileName(entry) }
        .mapNotNull { it.chat }
        .maxByOrNull { runCatching { Instant.parse(it.lastActivity) }.getOrDefault(Instant.DISTANT_PAST) }

// Reads the owning project straight off a deliverable's path (`deliverables/<projectId>/…`).
// Null when the file isn't inside a project folder of a deliverables directory.
private fun deliverableProjectId(path: String): String? {
    val marker = "deliverables/"
    // Backslashes become slashes so Windows-style paths parse the same as Unix-style ones.
    val normalised = path.replace('\\', '/')
    // The "/" prefix in the search keeps a folder such as "mydeliverables/" from matching, and the
    // +1 skips that slash. For "out/deliverables/p1/doc.md" the search finds index 3, so the start
    // is 4.
    val start = when {
        normalised.startsWith(marker) -> 0
        else -> normalised.indexOf("/$marker").takeIf { it >= 0 }?.plus(1) ?: return null
    }
    // Continuing the example, the text after the marker is "p1/doc.md", so the result is "p1". A
    // file directly under deliverables, such as "deliverables/readme.md", has no further slash, so
    // substringBefore yields "" and the result is null.
    return normalised.substring(start + marker.length).substringBefore('/', "").ifEmpty { null }
}

// Gives chat-less deliverable entries the chat of their owning project; entries that already
// carry a chat keep it.
public fun attachChats(
    entries: List<AllFilesEntry>,
    projectChat: Map<String, AllFilesChat>,
): List<AllFilesEntry> = entries.map { entry ->
    if (entry.chat != null) entry else deliverableProjectId(entry.path)?.let(projectChat::get)?.let { entry.copy(chat = it) } ?: entry
}

/**
 * Renders the controller's state and owns the project chooser dialog. Back clears the selection,
 * and the refresh button, pull-to-refresh and every retry action call refresh.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3ExpressiveApi::class)
@Composable
public fun AllFilesScreen(component: AllFilesController) {
    val strings = LocalStringResolver.current
    // Each new state emitted by the controller recomposes the screen.
    val state by component.state.collectAsState()
    // The MutableState object is kept whole so it can be passed to FileListItemContent, which
    // fills it to open the chooser. The delegate on the next line is only for reads and writes in
    // this function.
    val chooser = remember { mutableStateOf<List<AllFilesEntry>?>(null) }
    var chooserEntries by chooser
    Scaffold(
        modifier = Modifier.fillMaxSize().testTag("engine.all_files.root"),
        topBar = {
            EngineTopBar(
                title = strings.resolve(UiText.ALL_FILES),
                navigationIcon = {
                    BackButton(
                        onClick = component::clearSelection,
                        testTag = "engine.all_files.back",
                    )
                },
                actions = {
                    IconButton(
                        onClick = component::refresh,
                        modifier = Modifier.testTag("engine.all_files.refresh"),
                        enabled = (state as? ScreenState.Ready)?.isRefreshing != true,
                    ) {
                        Icon(Icons.Outlined.Refresh, contentDescription = strings.resolve(UiText.REFRESH_FILES))
                    }
                },
            )
        },
    ) { padding ->
        PullToRefreshBox(
            modifier = Modifier.fillMaxSize().paddingAboveFoot(padding),
            isRefreshing = (state as? ScreenState.Ready)?.isRefreshing == true,
            onRefresh = component::refresh,
        ) {
            // Loading and Failed replace the whole list. A refresh that fails while Ready keeps
            // the entries and adds a banner instead.
            when (val current = state) {
                ScreenState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    LoadingIndicator()
                }
                is ScreenState.Failed -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    EmptyState(
                        title = current.message,
                        icon = AppIcons.errorIcon(Icons.Outlined),
                        actionLabel = strings.resolve(UiText.RETRY),
                        onAction = component::refresh,
                    )
                }
                is ScreenState.Ready -> {
                    // Cached per entries / notices list so recompositions don't regroup them.
                    val grouped = remember(current.entries) { current.entries.groupBy { it.name } }
                    // Notice text doubles as the item key below, and LazyColumn rejects duplicate
                    // keys, so repeated notices are dropped first.
                    val displayNotices = remember(current.notices) { current.notices.distinct() }
                    val shapes = LocalSpacing.current
                    // The scaffold's bottom padding is added to the list's own bottom padding, so
                    // the last row can scroll past it.
                    val listPadding = PaddingValues(
                        start = shapes.horizontalPadding,
                        top = shapes.verticalPadding,
                        end = shapes.horizontalPadding,
                        bottom = shapes.verticalPadding + padding.calculateBottomPadding(),
                    )
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = listPadding,
                    ) {
                        // The retry banner appears only when a refresh fails while entries are
                        // already shown.
                        current.refreshError?.let { message ->
                            item(key = "refresh-error") {
                                NoticeBanner(
                                    status = RunStatus.Failed,
                                    message = message,
                                    action = NoticeAction(
                                        label = strings.resolve(UiText.RETRY),
                                        onClick = component::refresh,
                                    ),
                                )
                            }
                        }
                        item(key = "note") {
                            Text(
                                strings.resolve(UiText.ALL_FILES_STATUS_NOTE),
                                modifier = Modifier.padding(start = shapes.textEdge, end = shapes.textEdge, bottom = shapes.verticalPadding),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        items(
                            count = displayNotices.size,
                            key = { "notice-${displayNotices[it]}" },
                            contentType = { "notice" },
                        ) { index ->
                            Text(
                                displayNotices[index],
                                modifier = Modifier.padding(start = shapes.textEdge, end = shapes.textEdge, bottom = shapes.verticalPadding),
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // The empty message is a list item, so the refresh banner, the note and
                        // the notices above it still show.
                        if (current.entries.isEmpty()) {
                            item(key = "empty") {
                                EmptyState(
                                    title = strings.resolve(UiText.ALL_FILES_EMPTY),
                                    icon = AppIcons.emptyIcon(Icons.Outlined),
                                    modifier = Modifier.fillMaxWidth(),
                                    testTag = "engine.all_files.empty",
                                )
                            }
                        }
                        // One row per entry with its actions menu; a file held by several projects opens the chooser below.
                        val rows = FileListItemContent(current.entries, component, strings, grouped, chooser)
                        // Keys use absolutePath because prepareEntries can rename entries. Each
                        // absolutePath must be unique, or LazyColumn rejects the duplicate key.
                        // Each row is drawn by calling the lambda from FileListItemContent with
                        // the item scope and index.
                        items(
                            count = current.entries.size,
                            key = { "file:${current.entries[it].absolutePath}" },
                        ) { index -> rows(this, index) }
                    }
                }
            }
        }
    }
    // The dialog stays open while the chooser holds entries. Dismissing it or pressing cancel sets
    // the chooser back to null.
    chooserEntries?.let { entries ->
        GlassAlertDialog(
            onDismissRequest = { chooserEntries = null },
            confirmButton = {},
            modifier = Modifier.testTag("engine.all_files.chooser"),
            dismissButton = {
                TextButton(onClick = { chooserEntries = null }) {
                    Text(strings.resolve(UiText.CANCEL))
                }
            },
            title = { Text(strings.resolve(UiText.CHOOSE_PROJECT_TITLE)) },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // Each button is labelled with an entry's project title and tagged with its
                    // project id. The chooser is cleared before selectFolder runs.
                    entries.forEach { entry ->
                        TextButton(
                            onClick = {
                                chooserEntries = null
                                component.selectFolder(entry.projectId)
                            },
                            modifier = Modifier.fillMaxWidth().testTag(UiTestTags.allFilesChooserKey(entry.projectId)),
                        ) {
                            Text(entry.projectTitle)
                        }
                    }
                }
            },
        )
    }
}

// Hides a deliverable's synthesis note when its folder holds a document, names deliverable
// files after their project and numbers names that repeat.
public fun prepareEntries(
    entries: List<AllFilesEntry>,
    projectTitles: Map<String, String>,
    projectRequestFallback: (projectId: String, image: Boolean) -> String,
): List<AllFilesEntry> {
    // Groups entries by the folder part of absolutePath. The groups decide whether a synthesis
    // note is hidden and how images and audio are numbered.
    val byFolder = entries.groupBy(::parentPath)
    // For example, deliverables/p1 holding "document.pdf" and "synthesis.md" loses the note, while
    // a folder without a document keeps it. Entries outside a project folder are never hidden.
    val visible = entries.filterNot { entry ->
        isSynthesisNote(entry) && projectIdOf(entry) != null &&
            byFolder[parentPath(entry)].orEmpty().any(::isDocument)
    }
    val renamed = visible
        .map { entry ->
            val projectId = projectIdOf(entry) ?: return@map entry
            // A title that trims to empty counts as missing.
            val title = projectTitles[projectId]?.let(::trimTitle)?.takeIf { it.isNotEmpty() }
            val ext = fileName(entry).substringAfterLast('.', "")
            // Documents and synthesis notes take the project title and keep their name when there
            // is none. Images and audio fall back to projectRequestFallback. All other files keep
            // their name.
            val baseName = when {
                isDocument(entry) || isSynthesisNote(entry) ->
                    title ?: return@map entry
                isImage(entry) || isMedia(entry) -> {
                    val subj = title
                        ?: trimTitle(projectRequestFallback(projectId, isImage(entry)))
                    // Images are numbered only among images and audio only among audio, so one of
                    // each in a folder stays unnumbered.
                    val sameKind: (AllFilesEntry) -> Boolean = if (isImage(entry)) { { isImage(it) } } else { { isMedia(it) } }
                    // The group is built from all input entries, hidden notes included. It is
                    // sorted by file name, so numbering follows name order, not list order.
                    val sameFolder = byFolder[parentPath(entry)].orEmpty()
                        .filter(sameKind)
                        .sortedBy { fileName(it) }
                    // For example, "a.png" and "b.png" in one folder of a project titled "Cats"
                    // become "Cats 1.png" and "Cats 2.png".
                    if (sameFolder.size > 1) {
                        "$subj ${sameFolder.indexOfFirst { it.absolutePath == entry.absolutePath } + 1}"
                    } else {
                        subj
                    }
                }
                else -> return@map entry
            }
            // The original extension is put back. A file name with no dot gives an empty
            // extension, so no trailing dot is added.
            entry.copy(name = if (ext.isEmpty()) baseName else "$baseName.$ext")
        }
    // Repeated names (case-insensitive) get a running number: "a.txt", "a (2).txt", …
    val seen = HashMap<String, Int>()
    // Numbering depends on list order: the first entry with a name keeps it, and later ones get a
    // count. "Cats.png" followed by "cats.png" gives "cats (2).png".
    return renamed.map { entry ->
        val key = entry.name.lowercase()
        // The count is per lowercased name, so the third entry with a name gets (3).
        val n = (seen[key] ?: 0) + 1
        seen[key] = n
        if (n == 1) return@map entry
        // The base stops before the last dot, so "a.tar.gz" becomes "a.tar (2).gz".
        val base = entry.name.substringBeforeLast('.', entry.name).ifEmpty { entry.name }
        val ext = entry.name.substringAfterLast('.', "")
        // The base check keeps a name like ".env" from becoming " (2).env". substringBeforeLast
        // returns the empty string there, which is replaced by the whole name, so the base equals
        // the name. Such a name falls to the second branch and gives ".env (2)".
        entry.copy(name = if (ext.isNotEmpty() && base != entry.name) "$base ($n).$ext" else "$base ($n)")
    }
}

/**
 * File names come from the relative path, while parentPath below uses absolutePath.
 */
private fun fileName(entry: AllFilesEntry): String = entry.path.replace('\\', '/').substringAfterLast('/')
private fun parentPath(entry: AllFilesEntry): String = entry.absolutePath.replace('\\', '/').substringBeforeLast('/')
private fun projectIdOf(entry: AllFilesEntry): String? = deliverableProjectId(entry.path)
/**
 * Any extension counts, so "document.pdf" and "document.md" both qualify.
 */
private fun isDocument(entry: AllFilesEntry): Boolean = fileName(entry).startsWith("document.")
private fun isSynthesisNote(entry: AllFilesEntry): Boolean = fileName(entry) == "synthesis.md"
/**
 * Whether a file is an image or audio is left to the extension checks of ImageSizing and
 * AudioRequestPolicy, given the slash-normalised path.
 */
private fun isImage(entry: AllFilesEntry): Boolean = ImageSizing.isAllowedExtension(entry.path.replace('\\', '/'))
private fun isMedia(entry: AllFilesEntry): Boolean = AudioRequestPolicy.isAudioFilePath(entry.path.replace('\\', '/'))
