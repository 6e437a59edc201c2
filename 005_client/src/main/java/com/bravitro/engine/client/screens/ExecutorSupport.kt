/*
 * Gathers shared executor settings and helpers: status sets for sorting replies, timing and retry
 * limits, and builders that write context and modifiers into a request's params object. Java
 * callers reach these top-level members through the ExecutorSupport class.
 */
@file:JvmName("ExecutorSupport")

package com.bravitro.engine.client.screens

import com.bravitro.engine.api.localmodel.LocalHint
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.currentTimeZoneId
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

val acceptedStatuses: Set<String> = setOf("accepted", "resuming", "queued")
val rejectedStatuses: Set<String> = setOf("rejected", "failed")
private const val ABORT_ACTION = "abort"
private const val RESUME_ACTION = "resume"
const val ANSWER_KIND = "ANSWER"
val stateFileNames: Set<String> =
    setOf("executor-capability.json", "state.jsonl", "executor-lock.db")
const val statusOk = 200
const val readMode = "r"
/**
 * All timings are in milliseconds, for example 10 and 20 seconds of timeout, 25 ms between polls
 * and 2 seconds between retries.
 */
const val shortTimeoutMs = 10_000L
const val longTimeoutMs = 20_000L
const val pollIntervalMs = 25L
const val retryDelayMs = 2_000L
const val maxRetries = 3
private const val waitTimeoutMs = 30_000L
private const val retryLimit = 3
private const val backoffMs = 1_000L

/**
 * True once the session is complete, failed or declined, or while hasWorkflowPhase holds.
 */
fun needsAttention(state: SessionDetailUiState): Boolean =
    state.isComplete || state.isFailed || state.isDeclined || state.hasWorkflowPhase()

// Writes the request's context section: whether the reply reads the chat's full history.
fun putContext(params: JsonObjectBuilder, useFullHistory: Boolean) {
    params.put("context", buildJsonObject { put("full_history", useFullHistory) })
}

// Writes the run modifiers under "modifiers"; blank language and country are
// skipped and time_zone falls back to the default.
fun JsonObjectBuilder.putModifiers(modifiers: WorkflowModifiers) {
    val obj = buildJsonObject {
        // Effort is written by its enum constant name.
        modifiers.effort?.let { put("effort", it.name) }
        modifiers.language?.takeIf { it.isNotBlank() }?.let { put("language", it) }
        // time_zone is written on every call, so the object below is never empty and "modifiers"
        // is always added.
        put("time_zone", modifiers.timeZone ?: currentTimeZoneId())
        modifiers.country?.takeIf { it.isNotBlank() }?.let { put("country", it) }
        modifiers.localHint?.let {
            // Encoded with the library's default Json rather than EngineJson.
            put("local_hint", Json.encodeToJsonElement(LocalHint.serializer(), it))
        }
    }
    if (obj.isNotEmpty()) put("modifiers", obj)
}
