package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workspace.FileLimitBand

/** What the project detail screen's rows, buttons and folder picker ask of the project they show. */
interface ProjectController {
    fun onBack()

    fun onRefresh()

    fun onFreshSession()

    fun onStopSession()

    fun onOpenSessionHistory(sessionId: String)

    /** The user picked [path] as the project's folder. */
    fun onFolderSelected(path: String)

    fun onUseDefaultFolder()

    fun onFolderBindingFailed()

    /** The per-message file limit the picker enforces. */
    fun fileLimitBand(): FileLimitBand

    fun onFilesPicked(picked: List<PickedFile>)

    /** Opens [file], one of the files the project's chats made. */
    fun onOpenFile(file: ProjectFileItem)
}
