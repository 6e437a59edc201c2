package com.bravitro.engine.client.screens

import com.bravitro.engine.api.git.ProjectFileTree
import com.bravitro.engine.client.screens.state.LoadState
import kotlinx.coroutines.flow.StateFlow

/** What the project detail screen shows of one project and the actions it sends back. */
interface ProjectDetailViewModel : ProjectController {
    val projectId: String

    /** The project itself, as [ProjectDetailUi]. */
    val projectStateFlow: StateFlow<LoadState<ProjectDetailUi>>

    /** The file tree of the project's folder on this device. */
    val fetchState: StateFlow<LoadState<ProjectFileTree>>

    fun refresh()

    /** Leaves the screen. */
    fun dismiss()

    /** The user picked [path] as the project's folder. */
    fun onBindFolder(path: String)

    override fun onFolderBindingFailed()

    /** The result file open in the preview; null when none is. */
    val openedFile: StateFlow<ProjectFileItem?>

    fun onCloseFile()

    /** The text of a result file that is not on this device, read from its chat's files. */
    suspend fun readResultFile(file: ProjectFileItem): String?
}
