package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.sse.WebSourcesProgress
import com.bravitro.engine.api.workflow.ProgressDetail
import com.bravitro.engine.api.workflow.QueuedBehindDto

/**
 * State of a running operation as shown in the chat: what it is, its title and
 * optional detail, and where its status line is placed.
 */
@Immutable
data class OperationProgress(
    val id: String,
    val kind: OperationKind,
    val title: String,
    val detail: String? = null,
    val paused: Boolean = false,
    val canStop: Boolean = false,
    val sources: WebSourcesProgress? = null,
    val placement: Placement = Placement.END_OF_FEED,
    val steps: RunStepsProgress? = null,
    val line: String? = null,
    val time: RunTime? = null,
    val level: ProgressDetail = ProgressDetail.DEFAULT,
    val notice: String? = null,
    val waitsFor: QueuedBehindDto? = null,
    val speed: SpeedInfo? = null
)
