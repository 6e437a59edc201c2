/*
 * Builds the screen that lists every file, plus pure list helpers that link entries to chats, pull
 * a project id out of a deliverables path, and give deliverable files readable names. Each helper
 * returns a new list and changes entries only through copy. The screen collects the view model's
 * uiState and hands it to AllFilesContent, which draws one of three views for Loading, Failed or
 * Ready. File rows get a callback that fills pendingFiles, and that opens a project chooser
 * dialog. Picking a project in the chooser clears pendingFiles first and then calls chooseProject.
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

import com.bravitro.engine.api.image.ImageChecker
import com.bravitro.engine.api.media.MediaChecker
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.platform.clean
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.ui.AlertDialog
import com.bravitro.engine.client.theme.AppIcons

import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/**
 * The chat an entry belongs to: its own chat when it carries one, else the
 * most recently active chat among entries of the same project that share
 * the entry's file name.
 */
@OptIn(ExperimentalTime::class)
fun List<AllFilesEntry>.findChatFor(
    entry: AllFilesEntry,
): AllFilesChat? {
    // An entry that has its own chat returns at once, so the other entries are never scanned and
    // no timestamps are parsed.
    entry.chat?.let { return it }
    // Names are compared exactly, so case counts. Backslashes are turned into slashes first, so
    // Windows-style and slash paths give the same name.
    val fileName = entry.fileNameFromPath()
    // The entry itself is among the candidates but adds nothing, because its chat is null here. If
    // no matching entry has a chat, maxByOrNull returns null. When timestamps tie, the first chat
    // in list order wins.
    return asSequence()
        .filter { it.projectId == entry.projectId && it.fileNameFromPath() == fileName }
        .mapNotNull { it.chat }
        .maxByOrNull { chat ->
            // Timestamps that don't parse count as the oldest.
            runCatching { Instant.parse(chat.lastActivity) }.getOrNull() ?: Instant.DISTANT_PAST
        }
}

/**
 * The project id encoded in a deliverable entry's relative `path`
 * (`deliverables/<projectId>/<file>`), or `null` when the path isn't
 * inside a deliverables folder.
 */
private fun deliverableProjectId(path: String): String? {
    // Backslashes become slashes so both separators find the marker.
    val normalized = path.replace('\\', '/')
    val marker = "deliverables/"
    val start = when {
        // A path that starts with the marker begins at 0. Otherwise only "/deliverables/" counts,
        // so a folder such as "mydeliverables/" is not matched, and the +1 skips the slash. Only
        // the first occurrence is used.
        normalized.startsWith(marker) -> 0
        else -> normalized.indexOf("/$marker").let { if (it < 0) return null else it + 1 }
    }
    // For example, "out/deliverables/p1/doc.md" finds the marker at index 3, so start is 4 and
    // substring(17) is "p1/doc.md", which gives "p1". "deliverables/p1" has no slash after the id,
    // so substringBefore returns "" and the result is null.
    return normalized.substring(start + marker.length).substringBefore('/', "").ifEmpty { null }
}

/**
 * Attaches to each deliverable entry the chat known for its project id.
 * Entries that already carry a chat are kept as they are.
 */
fun List<AllFilesEntry>.attachChats(
    projectChats: Map<String, AllFilesChat>,
): List<AllFilesEntry> = map { entry ->
    if (entry.chat != null) {
        // An entry's existing chat is never replaced, even when projectChats holds a different
        // chat for the same project.
        entry
    } else {
        // A path outside deliverables, or a project id missing from the map, leaves chat null and
        // the entry unchanged.
        val chat = deliverableProjectId(entry.path)
            ?.let(projectChats::get)
        // The list keeps its size and order, and only entries that gain a chat are copied.
        chat?.let { entry.copy(chat = it) } ?: entry
    }
}

@Composable
fun AllFilesScreen(component: AllFilesViewModel) {
    val strings = LocalStringResolver.current
    // Each new uiState emission recomposes the screen, the top bar and the content.
    val state by component.uiState.collectAsState()
    // Entries offered in the project chooser; null while it is hidden.
    var pendingFiles by remember { mutableStateOf<List<AllFilesEntry>?>(null) }
    // The refresh button is disabled only while the state is Ready and busy. In Loading and
    // Failed, ready is null, so the button stays enabled.
    Scaffold(
        modifier = Modifier.fillMaxSize().testTag("engine.all_files.root"),
        topBar = {
            ActionButton(
                title = strings.resolve(UiString.ALL_FILES),
                navigationIcon = {
                    BackButton(component::back, "engine.all_files.back")
                },
                actions = {
                    val ready = state as? AllFilesUiState.Ready
                    IconButton(
                        onClick = component::refresh,
                        enabled = !(ready?.isBusy ?: false),
                        modifier = Modifier.testTag("engine.all_files.refresh"),
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Refresh,
                            contentDescription = strings.resolve(UiString.REFRESH_FILES),
                        )
                    }
                },
            )
        },
    ) { insets ->
        AllFilesContent(component, state, strings, { pendingFiles = it }, insets)
    }
    // Project chooser, shown while there are pending entries.
    pendingFiles?.let { files ->
        AlertDialog(
            onDismissRequest = { pendingFiles = null },
            modifier = Modifier.testTag("engine.all_files.chooser"),
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { pendingFiles = null }) {
                    Text(strings.resolve(UiString.CANCEL))
                }
            },
            title = { Text(strings.resolve(UiString.CHOOSE_PROJECT_TITLE)) },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                ) {
                    // Each pending entry gives one button, labelled with its projectTitle and
                    // tagged with its projectId.
                    for (project in files) {
                        // pendingFiles is cleared before chooseProject is called, so the dialog
                        // closes whatever chooseProject does next.
                        TextButton(
                            onClick = {
                                pendingFiles = null
                                component.chooseProject(project.projectId)
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag(UiKeys.allFilesChooserKey(project.projectId)),
                        ) {
                            Text(project.projectTitle)
                        }
                    }
                }
            },
        )
    }
}

/**
 * Assigns display names to deliverable entries.
 *
 * A `synthesis.md` is dropped when its folder also holds a `document.*`
 * file. Documents and synthesis notes take the known title of their
 * deliverable and keep their own name when there is none. Images and media
 * take the known title, or else the one from [titleFor]; when their folder
 * holds more than one file of the same kind, they are numbered in file-name
 * order. Other files keep their names. The original extension is kept.
 *
 * Any names that still collide are disambiguated with `" (n)"`.
 */
fun List<AllFilesEntry>.assignDisplayNames(
    knownTitles: Map<String, String>,
    titleFor: (deliverableId: String, isImage: Boolean) -> String,
): List<AllFilesEntry> {
    // Group by the containing folder's absolute path.
    val byFolder = groupBy { it.directoryOf() }

    // A deliverable's synthesis note is dropped when its folder holds a document.
    val kept = filterNot { entry ->
        entry.isSynthesisNote() && entry.deliverableId() != null &&
            byFolder[entry.directoryOf()].orEmpty().any { it.isDocument() }
    }

    // Entries whose path gives no project id keep their names.
    val renamed = kept.map { entry ->
        val deliverableId = entry.deliverableId() ?: return@map entry
        // A title that is empty after clean counts as missing, so the fallbacks below apply.
        val knownTitle = knownTitles[deliverableId]?.clean()?.takeIf { it.isNotEmpty() }
        // The extension is only the part after the last dot, so "a.tar.gz" gives "gz". A name with
        // no dot gives "", and no dot is added back later.
        val extension = entry.fileNameFromPath().substringAfterLast('.', "")
        // Documents and synthesis notes go to the else branch, which uses only the known title.
        val name = if (!entry.isDocument() && !entry.isSynthesisNote()) {
            // Files that are neither image nor media keep their names, even inside a deliverable
            // folder.
            if (!entry.isImage() && !entry.isMedia()) {
                return@map entry
            }
            // titleFor is called only when no usable known title exists, and its result is cleaned
            // too.
            val title = knownTitle ?: titleFor(deliverableId, entry.isImage()).clean()
            // An image is numbered only among images, and a media file only among media files. A
            // folder holding one image and one video names both without numbers.
            val sameKind: (AllFilesEntry) -> Boolean =
                if (entry.isImage()) { { it.isImage() } } else { { it.isMedia() } }
            // Several files of the same kind in one folder are numbered by
            // their position in file-name order.
            val siblings = byFolder[entry.directoryOf()].orEmpty()
                .filter(sameKind)
                .sortedBy { it.fileNameFromPath() }
            // siblings includes the entry itself. For example, with title "Chart", "b.png" and
            // "a.png" in one folder become "Chart 1.png" for a.png and "Chart 2.png" for b.png.
            if (siblings.size > 1) {
                // The match is by absolute path. The index starts at 0, so one is added for the
                // visible number.
                val index = siblings.indexOfFirst { it.absolutePath == entry.absolutePath }
                "$title ${index + 1}"
            } else {
                title
            }
        } else {
            // A document or synthesis note with no usable known title keeps its name.
            knownTitle ?: return@map entry
        }
        // Only name changes, while path and absolutePath stay as they were, so the helpers and row
        // keys still work on the real file.
        entry.copy(name = if (extension.isEmpty()) name else "$name.$extension")
    }

    // De-duplicate colliding names within the listing (case-insensitive).
    val used = HashMap<String, Int>()
    // Order is kept: the first entry with a name keeps it, and later ones get a count.
    return renamed.map { entry ->
        val key = entry.name.lowercase()
        // Counts go by lowercase name, so "Report.pdf" and then "report.pdf" turn the second into
        // "report (2).pdf".
        val count = (used[key] ?: 0) + 1
        used[key] = count
        if (count == 1) {
            entry
        } else {
            // With no dot, substringBeforeLast returns the whole name. The stem then equals the
            // name, and the count goes at the end, as in "notes (2)".
            val stem = entry.name.substringBeforeLast('.', entry.name).ifEmpty { entry.name }
            val extension = entry.name.substringAfterLast('.', "")
            val unique = if (extension.isNotEmpty() && stem != entry.name) {
                "$stem ($count).$extension"
            } else {
                "$stem ($count)"
            }
            entry.copy(name = unique)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun AllFilesContent(
    component: AllFilesViewModel,
    uiState: AllFilesUiState,
    strings: StringResolver,
    /** Sets the files awaiting a project tap (opens the chooser). */
    onPendingFiles: (List<AllFilesEntry>?) -> Unit,
    insets: PaddingValues,
) {
    // ready is null in Loading and Failed, so the refresh indicator only spins for a busy Ready
    // state.
    val ready = uiState as? AllFilesUiState.Ready
    // Pulling calls refresh in every state, including Loading and Failed.
    PullToRefreshBox(
        isRefreshing = ready?.isBusy ?: false,
        onRefresh = component::refresh,
        modifier = Modifier.fillMaxSize().contentInsetsPadding(insets),
    ) {
        when (val state = uiState) {
            AllFilesUiState.Loading -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    LoadingIndicator()
                }
            }

            is AllFilesUiState.Failed -> {
                // Failed shows the state's message with a retry action that calls refresh again.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    PlaceholderView(
                        text = state.message,
                        icon = AppIcons.errorIcon(Icons.Outlined),
                        actionLabel = strings.resolve(UiString.RETRY),
                        onAction = component::refresh,
                        isError = true,
                    )
                }
            }

            is AllFilesUiState.Ready -> {
                // Entries grouped by display name, handed to each file row.
                val byName = remember(state.entries) { state.entries.groupBy { it.name } }
                // Notices are de-duplicated because each notice's text becomes its item key, and a
                // LazyColumn does not accept duplicate keys.
                val notices = remember(state.notices) { state.notices.distinct() }
                val dimens = LocalSpacing.current
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    // Only the bottom inset is added to the list's content padding.
                    contentPadding = PaddingValues(
                        start = dimens.sidePadding(),
                        top = dimens.topPadding(),
                        end = dimens.sidePadding(),
                        bottom = dimens.topPadding() + insets.calculateBottomPadding(),
                    ),
                ) {
                    // The last refresh error, shown above the list.
                    state.error?.let { message ->
                        item(key = "refresh-error") {
                            // The refresh error banner sits above the list while the current
                            // entries stay visible below it.
                            ErrorState(
                                tone = BannerTone.Failed,
                                message = message,
                                action = BannerAction(strings.resolve(UiString.RETRY), component::refresh),
                            )
                        }
                    }
                    // The status note is always shown in Ready, whether or not there are entries
                    // or errors.
                    item(key = "note") {
                        Text(
                            text = strings.resolve(UiString.ALL_FILES_STATUS_NOTE),
                            modifier = Modifier.padding(
                                start = dimens.textInset(),
                                end = dimens.textInset(),
                                bottom = dimens.topPadding(),
                            ),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Refresh notices, one item each.
                    items(
                        count = notices.size,
                        key = { "notice-${notices[it]}" },
                        contentType = { "notice" },
                    ) { index ->
                        NoticeItem(message = notices[index], dimens = dimens)
                    }
                    // The empty placeholder comes after any error and notices, and the file items
                    // that follow add no rows.
                    if (state.entries.isEmpty()) {
                        item(key = "empty") {
                            PlaceholderView(
                                text = strings.resolve(UiString.ALL_FILES_EMPTY),
                                icon = AppIcons.emptyIcon(Icons.Outlined),
                                testTag = "engine.all_files.empty",
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                    // File rows, keyed by absolute path.
                    items(
                        count = state.entries.size,
                        key = { "file:${state.entries[it].absolutePath}" },
                    ) { index ->
                        val entry = state.entries[index]
                        // Each row gets the byName grouping of entries that share its display
                        // name, plus the callback that opens the project chooser.
                        FileRow(
                            entry = entry,
                            onPendingFiles = onPendingFiles,
                            viewModel = component,
                            strings = strings,
                            byName = byName,
                        )
                    }
                }
            }
        }
    }
}

/** The file name at the end of the entry's relative path. */
private fun AllFilesEntry.fileNameFromPath(): String = path.replace('\\', '/').substringAfterLast('/')

/** The containing folder's absolute path (the deliverable run's folder). */
private fun AllFilesEntry.directoryOf(): String = absolutePath.replace('\\', '/').substringBeforeLast('/')

/**
 * An entry's deliverable id is the project id read from its relative path, or null outside a
 * deliverables folder.
 */
private fun AllFilesEntry.deliverableId(): String? = deliverableProjectId(path)

/**
 * Any file whose name starts with "document." counts as a document, whatever its extension.
 */
private fun AllFilesEntry.isDocument(): Boolean = fileNameFromPath().startsWith("document.")

/**
 * Only the exact name "synthesis.md" matches, so case counts.
 */
private fun AllFilesEntry.isSynthesisNote(): Boolean = fileNameFromPath() == "synthesis.md"

/**
 * The normalized relative path is handed to ImageChecker, which decides what counts as an image.
 */
private fun AllFilesEntry.isImage(): Boolean = ImageChecker.isImage(path.replace('\\', '/'))

private fun AllFilesEntry.isMedia(): Boolean = MediaChecker.isMedia(path.replace('\\', '/'))
