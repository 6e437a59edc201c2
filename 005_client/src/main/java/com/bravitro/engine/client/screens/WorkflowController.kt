package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * What a chat session screen asks of the session behind it: the actions its buttons, cards and
 * composer hand on.
 */
interface WorkflowController {
    fun onBack()
    fun onAbort()
    fun reconnect()
    fun onResume()
    fun onRetry()
    fun onRetryExecutor()
    fun onDismissFailure()
    fun onDismissRedirect()
    fun onDiscardStopped()
    fun onRejectArtifacts()
    fun onCancelWorkspaceSeed()
    fun onNavigateToSettings()
    fun onScreenClose()
    fun onScreenDisposed()
    fun setActive(active: Boolean)
    fun onSelectEffort(level: EffortLevel?)
    fun onAfkToggle(enabled: Boolean)
    fun onSendNote(note: String)
    suspend fun sendNoteText(text: String)
    fun onQuizSelect(key: String, value: String)
    fun onAnswerQuestionSelect(key: String, value: String)
    fun onAnswerQuestionSubmit(answers: Map<String, String>)
    fun onOpenArtifact(artifactId: String)
    /** Reveals the media job [operationId] in the chat. */
    fun selectMediaJob(operationId: String)
    fun finishReveal()
    fun setFlag(value: Boolean)
    fun onStopCheckRest()
    fun signInAgain()
    fun openQueuedBehind(queueId: String)
    fun stopQueuedBehind(queueId: String)
    fun onPromptDraftChanged(text: String)
    /** The composer's draft ([onPromptDraftChanged] sets it). */
    val promptDraft: StateFlow<String>
    /** The strings the session's texts resolve through. */
    val strings: StringResolver
    /** Shows [text] as a notice over the session. */
    fun showNotice(text: String)
    /** Runs [block] in the session's scope, which ends with its screen. */
    fun launchWork(block: suspend CoroutineScope.() -> Unit)
    suspend fun handleCommand(command: String)
    /** Attaches picked or dropped files to the next message. */
    fun onFilesPicked(picked: List<PickedFile>)
    fun detachFile(name: String)
    /** The per-message file limit the pickers enforce. */
    fun fileLimitBand(): com.bravitro.engine.api.workspace.FileLimitBand
    /** Attaches the chat's file [path] to the next message. */
    fun dismissAndSend(path: String)
    /** Deletes the chat's file [path]; [option] says whether its server copy goes too. */
    fun deleteProjectFile(path: String, option: ProjectFileAvailability)
    /** Reads the chat's file list again. */
    fun refreshProjectFiles()
    /** Runs [block] in the session's scope, past the screen that started it. */
    fun launchDurable(block: suspend () -> Unit)
    fun setAttachedRole(name: String, role: PictureRole?)

    /** The bytes of an attached picture; null when there is none under [name]. */
    suspend fun attachedPictureBytes(name: String?): ByteArray?

    /** The local path of a session file, fetched first when needed; null when there is none. */
    suspend fun resolvePath(path: String): String?

    /** The (path, name) pair a session file is opened with on this device. */
    fun localFileAccess(path: String): Pair<String, String>

    // The files drawer's needs.
    /** The chat's folder on this device; null when none is bound. */
    val projectFolderPath: String?

    /** Sorts the chat's generated files into results and system files. */
    val fileCategorizer: com.bravitro.engine.client.files.FileCategorizer get() = cache

    /**
     * Opens the chat's file [entry] through [onOpenFile] (its local path and name), fetched first when needed;
     * the reason it could not be opened, or null.
     */
    suspend fun openFile(entry: FileEntry, strings: StringResolver, onOpenFile: (String, String) -> Unit): String? {
        val error = androidx.compose.runtime.mutableStateOf("")
        kotlinx.coroutines.coroutineScope { FileOpenCoroutine(this@WorkflowController, entry, strings, onOpenFile, error)(this) }
        return error.value.ifEmpty { null }
    }

    /** Fetches the chat's server-only file [entry] to this device. */
    fun requestDownload(entry: FileEntry)

    /** Deletes the chat's file [entry] with its server copy; its copy on this device only when [deleteLocalCopies]. */
    fun deleteFile(entry: FileEntry, deleteLocalCopies: Boolean) =
        deleteProjectFile(entry.path, entry.copy(local = entry.local && deleteLocalCopies, alsoServer = true))

    // The composer bar's needs.
    /** The composer's voice state (no dictation listens unless the session has one). */
    fun audioState(): ComposerAudio = ComposerAudio()

    /** The chat's title, null before it has one. */
    fun getTitle(): String?

    /**
     * Sends [text] as [command] with [modifiers]; a blank [text] only puts the command in the draft
     * ("/command "). [recordExchange] false sends quietly.
     */
    fun submit(text: String, command: String, modifiers: WorkflowModifiers, recordExchange: Boolean)

    /** Picks [command] from the command menu (its name in the draft). */
    fun submit(command: String) = submit("", command, WorkflowModifiers(), true)

    fun runCommand(name: String, text: String, modifiers: WorkflowModifiers, recordExchange: Boolean) =
        submit(text, name, modifiers, recordExchange)

    /** Whether the composer's command menu is open ([openCommandPicker]); a pick ([submit]) puts its command in the draft. */
    val commandMenuOpen: kotlinx.coroutines.flow.MutableStateFlow<Boolean>

    /** Opens the command picker (the composer's command menu), seeded with [commandPrefix] in the draft when one is given. */
    fun openCommandPicker(commandPrefix: String = "") {
        if (commandPrefix.isNotBlank()) onPromptDraftChanged("/${commandPrefix.removePrefix("/")} ")
        commandMenuOpen.value = true
    }

    /** Readies the session for a dictation: any notice of an earlier one is cleared. */
    fun prepareDictation() {}

    fun reportError(source: Any, message: String, error: Throwable?, fatal: Boolean) = showNotice(message)

    fun onSpeechNotice(message: String) = showNotice(message)

    /** Whether the chat offers the `draw` command. */
    val canDraw: Boolean get() = false

    fun canSend(): Boolean

    /** Whether the composer offers every command (advanced mode). */
    val isAdvancedMode: Boolean get() = false

    fun selectEffortLevel(level: EffortLevel?) = onSelectEffort(level)
}
