package com.bravitro.engine.client.screens

import com.bravitro.engine.api.plan.PlanTaskDto
import com.bravitro.engine.api.plan.ProjectOverviewResponse
import com.bravitro.engine.api.plan.SynthesisDto
import com.bravitro.engine.api.session.SessionSummary
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf

/**
 * Screen state for one project folder, replaced as a whole rather than edited in place. Only id,
 * title and tasks are required; every other field has a default, so a fresh state has no refresh
 * running, no error, no import and no pending session page. Note that sessionsLoaded defaults to
 * true, so callers that still need to fetch sessions must set it false themselves. Collections are
 * ImmutableList and ImmutableMap, so two states compare by content and holders cannot mutate them.
 */
data class ProjectDetailUi(
    val id: String,
    val title: String,
    val tasks: ImmutableList<PlanTaskDto>,
    val synthesis: SynthesisDto? = null,
    val startingSession: Boolean = false,
    val isRefreshing: Boolean = false,
    /** Error message from the last refresh, or null. */
    val refreshError: String? = null,
    /** Whether the folder's sessions have been loaded. Defaults to true. */
    val sessionsLoaded: Boolean = true,
    /** Offset of the next page of sessions, or null. */
    val nextSessionOffset: Int? = null,
    /** True while a next page of sessions is being fetched. */
    val loadingMoreSessions: Boolean = false,
    val overview: ProjectOverviewResponse? = null,
    val files: ImmutableList<String> = persistentListOf(),
    val deliverablePreviews: ImmutableMap<String, DeliverablePoster> = persistentMapOf(),
    val latestSessionId: String? = null,
    val liveness: LiveChatSource = LiveChatSource.Idle,
    val sessions: ImmutableList<SessionSummary> = persistentListOf(),
    /** URL of the folder's remote git repo, or null when none is known. */
    val repoUrl: String? = null,
    /** The folder has no project files of its own and isn't bound to a local path. */
    val needsFolder: Boolean = false,
    /** Whether this folder has been bound to a folder on this PC; null when not yet determined. */
    val folderBound: Boolean? = null,
    val buildsInFolder: Boolean = true,
    /** Progress line for a file import; null hides it. */
    val importStatus: String? = null,
    /** True while an import is running. */
    val importInFlight: Boolean = false,
    /** Files recorded for the folder that aren't on this PC yet; null when nothing is pending. */
    val filesOnOtherDevice: OtherDeviceFiles? = null,
    /** The folder's absolute path on this device, or null when it couldn't be resolved. */
    val folderPath: String? = null,
    /** The files the project's chats made (the overview's results), newest first. */
    val resultFiles: ImmutableList<ProjectFileItem> = persistentListOf(),
)

/** The name the chat rows give the project folder's screen state. */
typealias ProjectFolderState = ProjectDetailUi
