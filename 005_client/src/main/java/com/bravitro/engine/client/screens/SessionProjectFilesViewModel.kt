package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Pending
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import com.bravitro.engine.api.session.SessionFilesListResponse
import com.bravitro.engine.client.nav.LocalWideLayout
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.callRpc
import java.awt.BorderLayout
import java.awt.Window
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.sound.sampled.AudioSystem
import javax.swing.ImageIcon
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JLabel
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/* The compact-window files sheet's view model and the small pieces it draws with (SessionProjectFilesSheet). */

/** The engine client the sheet reads through: the signed-in account's daemon connection. */
typealias EngineApi = AccountStateStore

/** A directory browser: the folder it lists (null when it has no local root) and the paths under it. */
interface SessionApi {
    val root: String?
    suspend fun listFiles(): List<String>
}

/**
 * The chat's working directory: the files the daemon holds for session [sessionId] (session.files.list). Equal for
 * equal inputs, so the sheet's default source keeps its view model across recompositions.
 */
data class SessionBackedSessionApi(private val api: EngineApi, private val sessionId: String) : SessionApi {
    override val root: String? get() = null

    override suspend fun listFiles(): List<String> =
        callRpc<SessionFilesListResponse>(api, "session.files.list", buildJsonObject { put("session_id", sessionId) }).files
}

/** One listed file; additions and deletions are its changed lines (none known: the listing gives paths only). */
data class FileNode(val path: String, val additions: Int = 0, val deletions: Int = 0)

enum class TodoStatus { Pending, InProgress, Done }

/** A plan's to-do item; nothing in this program supplies them yet, so the Plan tab lists none. */
data class SessionTodoItem(val title: String, val status: TodoStatus)

fun TodoStatus.icon(): ImageVector = when (this) {
    TodoStatus.Pending -> Icons.Outlined.RadioButtonUnchecked
    TodoStatus.InProgress -> Icons.Outlined.Pending
    TodoStatus.Done -> Icons.Outlined.CheckCircle
}

@Composable
fun TodoStatus.tint(): Color = when (this) {
    TodoStatus.Pending -> MaterialTheme.colorScheme.onSurfaceVariant
    TodoStatus.InProgress -> MaterialTheme.colorScheme.primary
    TodoStatus.Done -> Theme.projectFilesFooter.additionLabel
}

/** What a row and the sheet's actions do: open or insert a path, pick a tab or restore from history, ask for history. */
data class FilesDrawerInteractions(
    val onOpenPath: (String) -> Unit,
    val onInsertPath: (String) -> Unit,
    val onOpenHistory: (String) -> Unit,
    val onOpenHistoryOnCompact: () -> Unit,
)

class SessionProjectFilesViewModel(
    private val api: EngineApi,
    private val sessionId: String,
    private val sessionApi: SessionApi,
) {
    enum class Tab { Files, Changes, Plan }

    data class State(
        val loading: Boolean = true,
        val files: List<FileNode> = emptyList(),
        val root: String? = null,
        val selectedTab: Tab = Tab.Files,
        val selectedPath: String? = null,
        val todos: List<SessionTodoItem> = emptyList(),
        val plan: String? = null,
        val error: String? = null,
        val historyPaneOpen: Boolean = false,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    // The preview shown now; closing its dialog clears it. No file action here asks for one yet.
    private val preview = MutableStateFlow<FilePreviewData?>(null)
    val previewData: Flow<FilePreviewData> = preview.filterNotNull()

    private val historyRequest = MutableStateFlow(false)

    /** True while the empty or failed state has asked for the history list and no entry was restored since. */
    val historyRequestActive: StateFlow<Boolean> = historyRequest.asStateFlow()

    private var paneExpanded by mutableStateOf(false)
    val historyPaneExpanded: Boolean get() = paneExpanded

    /** The files pane's share of the two-pane split. */
    var twoPaneFraction by mutableStateOf(0.5f)
        private set

    private var disposed = false

    /** Lists the directory; a failure becomes the error state. */
    suspend fun load() {
        if (disposed) return
        mutableState.update { it.copy(loading = true, error = null) }
        val listed = try {
            Result.success(sessionApi.listFiles())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        mutableState.update { s ->
            listed.fold(
                { paths -> s.copy(loading = false, root = sessionApi.root, files = paths.sorted().map { FileNode(it) }) },
                { s.copy(loading = false, error = it.message ?: "The files could not be listed.") },
            )
        }
    }

    /** Called by both the sheet and its content; later calls do nothing. */
    fun dispose() {
        if (disposed) return
        disposed = true
        preview.value = null
    }

    fun closePreview() {
        preview.value = null
    }

    /** A tab's name selects that tab (the tab row); any other key is a history entry's path, restored as the selection. */
    fun openHistory(key: String) {
        val tab = Tab.entries.firstOrNull { it.name == key }
        if (tab != null) return mutableState.update { it.copy(selectedTab = tab) }
        mutableState.update { it.copy(selectedPath = key, historyPaneOpen = false) }
        historyRequest.value = false
    }

    /** The empty and failed states' action: opens the history list. */
    fun openHistoryOnCompact() {
        mutableState.update { it.copy(historyPaneOpen = true) }
        historyRequest.value = true
    }

    fun isCompactHistoryListVisible(initialOpen: Boolean): Boolean = initialOpen || state.value.historyPaneOpen

    fun setHistoryPaneExpanded(expanded: Boolean) {
        paneExpanded = expanded
    }
}

fun SessionProjectFilesViewModel.Tab.tabTag(): String = "sessionProjectFilesTab.$name"

fun filesDrawerTitle(state: SessionProjectFilesViewModel.State): String =
    if (state.files.isEmpty()) "Project files" else "Project files (${state.files.size})"

/** The history pane's title when the history list stands beside the files (it was asked for and is shown), else null. */
fun filesDrawerShouldSplitHistoryPane(state: SessionProjectFilesViewModel.State, showHistoryList: Boolean): String? =
    if (showHistoryList && state.historyPaneOpen) "History" else null

// The running drag's distance; one divider drag runs at a time (its start resets it).
internal var totalPx = 0f

/** The divider drag of the two-pane band: the files pane's share while a finger moves it, null otherwise. */
class FilesDrawerDragState {
    var dragFraction by mutableStateOf<Float?>(null)
        private set
    private var keepOpen = false

    fun onDelta(deltaPx: Float, gapPx: Float, availablePx: Float, keepOpenAfterDrag: Boolean) {
        totalPx += deltaPx
        keepOpen = keepOpenAfterDrag
        val width = (availablePx - gapPx).coerceAtLeast(1f)
        dragFraction = ((width / 2 + totalPx) / width).coerceIn(MIN_FRACTION, 1f - MIN_FRACTION)
    }

    /** Ends the drag; true when the history pane was dragged over most of the band (it then expands). */
    fun onDragStopped(availablePx: Float, gapPx: Float): Boolean {
        val width = (availablePx - gapPx).coerceAtLeast(1f)
        val expand = (width / 2 + totalPx) / width <= MIN_FRACTION
        if (!keepOpen || expand) dragFraction = null
        totalPx = 0f
        return expand
    }

    private companion object {
        const val MIN_FRACTION = 0.2f
    }
}

enum class WindowSizeClass { Compact, Expanded }

/** The session screen's own width notion: narrow unless the home layout is wide. */
@Composable
fun currentWindowSizeClass(): WindowSizeClass = if (LocalWideLayout.current) WindowSizeClass.Expanded else WindowSizeClass.Compact

fun isCompactWindowSizeClass(sizeClass: WindowSizeClass): Boolean = sizeClass == WindowSizeClass.Compact

fun Modifier.pointerHint(icon: PointerIcon): Modifier = pointerHoverIcon(icon)

class ProjectFilesFooterColors(val additionLabel: Color, val deletionLabel: Color)

/** The app's colours as the sheet reads them. */
object Theme {
    val colorScheme: ColorScheme
        @Composable get() = MaterialTheme.colorScheme

    val projectFilesFooter: ProjectFilesFooterColors
        @Composable get() = ProjectFilesFooterColors(Color(0xFF2E7D32), MaterialTheme.colorScheme.error)
}

/** The focused app window, else the first one shown. */
fun currentPlatformWindow(): Window? = Window.getWindows().let { all -> all.firstOrNull { it.isFocused } ?: all.firstOrNull { it.isShowing } }

/** A preview window; [invokeOnClose] runs once it is closed. */
class PreviewDialog(private val dialog: JDialog) {
    fun invokeOnClose(action: () -> Unit) {
        dialog.addWindowListener(object : WindowAdapter() {
            override fun windowClosed(e: WindowEvent) = action()
        })
    }
}

private fun previewDialog(window: Window?, title: String, fill: (JDialog) -> Unit): PreviewDialog {
    val dialog = JDialog(window, title)
    dialog.defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE
    dialog.layout = BorderLayout()
    fill(dialog)
    dialog.pack()
    dialog.setLocationRelativeTo(window)
    dialog.isVisible = true
    return PreviewDialog(dialog)
}

fun openImagePreview(window: Window?, data: ByteArray): PreviewDialog =
    previewDialog(window, "Preview") { it.add(JLabel(ImageIcon(data)), BorderLayout.CENTER) }

/** Plays the sound while the dialog is open; closing it stops the sound. */
fun openAudioPreview(window: Window?, data: ByteArray): PreviewDialog {
    val clip = AudioSystem.getClip().apply { open(AudioSystem.getAudioInputStream(data.inputStream())) }
    return previewDialog(window, "Preview") { dialog ->
        dialog.add(JButton("Play").apply { addActionListener { clip.framePosition = 0; clip.start() } }, BorderLayout.CENTER)
        dialog.addWindowListener(object : WindowAdapter() {
            override fun windowClosed(e: WindowEvent) = clip.close()
        })
    }.also { clip.start() }
}
