/*
 * Describes the JSON body for starting a workflow run, mapping snake_case keys onto camelCase
 * properties; only session id and topic are required.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing session_id or topic fails decoding; other absent keys take these defaults: null,
 * TriggerSource.AUTOMATED, or a SourceFileSelection built with no arguments.
 */
@Serializable
data class WorkflowExecuteRequest(
    @SerialName("session_id") val sessionId: String,
    val topic: String,
    val tier: String? = null,
    @SerialName("command_name") val commandName: String? = null,
    @SerialName("initial_answers") val initialAnswers: Map<String, String>? = null,
    @SerialName("seed_spec_xml") val seedSpecXml: String? = null,
    @SerialName("seed_plan_xml") val seedPlanXml: String? = null,
    @SerialName("start_phase") val startPhase: String? = null,
    @SerialName("trigger_source") val triggerSource: TriggerSource = TriggerSource.AUTOMATED,
    @SerialName("source_files") val sourceFiles: SourceFileSelection = SourceFileSelection(),
    val modifiers: WorkflowModifiers? = null,
)
