/*
 * Gathers shared timing and limit constants, the fixed set of executor file names, a
 * finished-or-attention check on SessionDetails, and a JSON builder extension that writes workflow
 * modifiers under a "modifiers" key.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.localmodel.LocalHint
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.currentTimeZoneId
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val ABORT_COMMAND = "abort"
private const val RESUME_COMMAND = "resume"

/**
 * executorFileNames returns this same read-only set.
 */
private val EXECUTOR_FILES = setOf("executor-capability.json", "state.jsonl", "executor-lock.db")

fun executorFileNames(): Set<String> = EXECUTOR_FILES

const val RESULT_LIMIT = 200
const val READ_MODE = "r"
const val ANSWER_TAG = "ANSWER"
const val POLL_TIMEOUT_MS = 10_000L
private const val STALE_AFTER_MS = 30_000L
const val LONG_TIMEOUT_MS = 20_000L
const val FRAME_INTERVAL_MS = 25L
private const val MAX_RETRIES = 3
private const val BACKOFF_MS = 1_000L
private const val IDLE_TIMEOUT_MS = 5_000L
private const val GRACE_PERIOD_MS = 3_000L;
const val SHORT_DELAY_MS = 2_000L
const val RETRY_COUNT = 3

/**
 * Returns true when the session is complete, failed, declined, or has an active workflow phase
 * according to ComposerStatus. The checks short-circuit in that order.
 */
fun SessionDetails.isFinishedOrAttention(): Boolean =
  isComplete || isFailed || isDeclined || ComposerStatus.hasActiveWorkflowPhase(this)

// Adds a "modifiers" object only when at least one modifier was written.
fun kotlinx.serialization.json.JsonObjectBuilder.addModifiers(modifiers: WorkflowModifiers) {
  val modifiersJson = buildJsonObject {
    // Effort is written by its name and is left out when it is null.
    modifiers.effort?.let { put("effort", it.name) }
    // A blank language is skipped the same way as a null one.
    modifiers.language?.takeIf { it.isNotBlank() }?.let { put("language", it) }
    // The time_zone field is always written, and it falls back to currentTimeZoneId()
    // when no time zone is set.
    put("time_zone", modifiers.timeZone ?: currentTimeZoneId())
    modifiers.country?.takeIf { it.isNotBlank() }?.let { put("country", it) }
    // The local hint is encoded as a nested JSON element with LocalHint's serializer, not as a
    // string.
    modifiers.localHint?.let { put("local_hint", Json.encodeToJsonElement(LocalHint.serializer(), it)) }
  }
  if (modifiersJson.isNotEmpty()) put("modifiers", modifiersJson)
}
