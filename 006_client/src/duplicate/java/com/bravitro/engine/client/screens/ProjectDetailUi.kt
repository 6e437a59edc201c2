package com.bravitro.engine.client.screens

import com.bravitro.engine.api.plan.PlanTaskDto
import com.bravitro.engine.api.plan.ProjectOverviewResponse
import com.bravitro.engine.api.plan.SynthesisDto
import com.bravitro.engine.api.session.SessionSummary
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf

/** Everything the project screen renders. */
data class ProjectDetailUi(
    val id: String,
    val title: String,
    // Immutable collections so Compose can treat this class as stable.
    val tasks: ImmutableList<PlanTaskDto>,
    val synthesis: SynthesisDto? = null,
    val startingSession: Boolean = false,
    val isRefreshing: Boolean = false,
    val refreshError: String? = null,
    val sessionsLoaded: Boolean = true,
    /** Offset of the next page of sessions, or null when this is the last page. */
    val nextSessionOffset: Int? = null,
    val loadingMoreSessions: Boolean = false,
    val overview: ProjectOverviewResponse? = null,
    val files: ImmutableList<String> = persistentListOf(),
    val deliverablePreviews: ImmutableMap<String, DocumentItem> = persistentMapOf(),
    val latestSessionId: String? = null,
    val liveness: SessionLiveness = SessionLiveness.Initial,
    val sessions: ImmutableList<SessionSummary> = persistentListOf(),
    val repoUrl: String? = null,
    val needsFolder: Boolean = false,
    /** Null when the folder binding is not known. */
    val folderBound: Boolean? = null,
    val buildsInFolder: Boolean = true,
    val importStatus: String? = null,
    val importInFlight: Boolean = false,
    val filesOnOtherDevice: OtherDeviceFiles? = null,
    val folderPath: String? = null,
)
