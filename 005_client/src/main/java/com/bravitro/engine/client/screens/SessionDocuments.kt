package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionArtifactsResponse

// The run documents the artifacts poll (SessionArtifactsKt) compares and keeps. runDocument is the rule of
// 006 TerminalCards (pending): drop it here once that file builds.

/** The document the artifacts carry inline; null when they carry none. */
internal fun SessionArtifactsResponse.documentText(): String? = documentContent

/** Whether the screen shows a document of its own: the artifacts' or the streamed one. */
internal fun SessionDetailUiState.hasCurrentDocument(): Boolean =
    !artifacts?.documentText().isNullOrBlank() || !liveDocument?.markdown.isNullOrBlank()

/** A finished run's document; none for a failed, cut or answer-only run, nor where it changed files. */
internal fun CompletedRun.runDocument(): String? {
    if (isFailed || endedEarly || terminalPhase == "ANSWER") return null
    val changedFiles = !artifacts?.changedFiles.isNullOrEmpty() || artifacts?.type == "files_changed"
    return (if (changedFiles) document else artifacts?.documentContent ?: document)?.takeIf { it.isNotBlank() }
}
