package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionArtifactsResponse

// The run documents the artifacts poll (SessionArtifactsKt) compares and keeps (a finished run's: runDocument, TerminalCards).

/** The document the artifacts carry inline; null when they carry none. */
internal fun SessionArtifactsResponse.documentText(): String? = documentContent

/** Whether the screen shows a document of its own: the artifacts' or the streamed one. */
internal fun SessionDetailUiState.hasCurrentDocument(): Boolean =
    !artifacts?.documentText().isNullOrBlank() || !liveDocument?.markdown.isNullOrBlank()
