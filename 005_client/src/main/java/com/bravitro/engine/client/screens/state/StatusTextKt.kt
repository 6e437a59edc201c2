package com.bravitro.engine.client.screens.state

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.sse.AssistantProgress
import com.bravitro.engine.api.sse.PlanningText
import com.bravitro.engine.api.sse.StatusMessage
import com.bravitro.engine.api.sse.WorkingStatusParser
import com.bravitro.engine.api.sse.WorkingStatusParser.WorkingState
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.platform.formatShortTime
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.strings.kindArgs
import com.bravitro.engine.client.strings.kindLabel
import com.bravitro.engine.client.strings.labelFor
import com.bravitro.engine.client.strings.progressLabel
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** Whole minutes → millis; null/non-positive → null (no cap to compare against). */
internal fun minutesToMillis(minutes: Int?): Long? =
    minutes?.takeIf { it > 0 }?.let { it * 60_000L }

/** The run-state rail's "this run:" cluster label — `<effort label> · <min>–<max> min`. Null when
 * either bound is missing or the max isn't positive, so no half-empty label is rendered. */
internal fun runTargetLabel(
    level: EffortLevel,
    minMinutes: Int?,
    maxMinutes: Int?,
    e: StringResolver = DefaultStrings,
): String? {
    // Both bounds are needed so the label never renders half a range; a min above the max is not
    // checked.
    if (minMinutes == null || maxMinutes == null) return null
    if (maxMinutes <= 0) return null
    val range = e.format(UiText.EFFORT_MINUTES_RANGE, minMinutes, maxMinutes)
    return e.format(
        UiText.RUN_TARGET_LABEL,
        labelFor(level, e),
        range,
    )
}

/** True when [elapsedMs] has crossed [estimatedMaxMinutes] (i.e. the elapsed timer should flip to the
 * over-limit treatment). With no minute range to compare against it's ordinarily false (nothing to
 * flip to) — but the server signal [overContract], when present, overrides that. */
internal fun isOverLimit(
    elapsedMs: Long,
    estimatedMaxMinutes: Int?,
    overContract: Boolean? = null,
): Boolean {
    // Any non-null server flag wins, including false, even when elapsed time is past the minute
    // cap.
    if (overContract != null) return overContract
    val cap = minutesToMillis(estimatedMaxMinutes) ?: return false
    // Strictly greater, so a run of exactly 10 minutes against a cap of 10 is not yet over.
    return elapsedMs > cap
}

/** Format elapsed wall-ms as `m:ss` — the run-state rail's live elapsed timer.
 * Negative inputs clamp to `0:00`. Minutes are not zero-padded (so an hour run reads `60:00`);
 * seconds always are. */
internal fun formatDuration(ms: Long): String {
    // Integer division drops partial seconds, so 59,999 ms shows 0:59; 3,725,000 ms shows 62:05.
    val totalSeconds = (ms / 1000).coerceAtLeast(0L)
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "$minutes:${seconds.toString().padStart(2, '0')}"
}

/** Render an ISO-8601 instant as a humanized relative age: `just now`, `N min ago`, `N h ago`,
 * `yesterday`, `N days ago`, then the absolute date for anything 30 days old or more. Pure (clock
 * injected as [nowMs]); an unparseable timestamp falls back to showing the raw string rather than
 * rendering a broken label. */
internal fun formatRelativeTime(iso8601: String, nowMs: Long, e: StringResolver = DefaultStrings): String {
    // The non-local return inside getOrElse exits the whole function with the raw string.
    val createdMs = runCatching { Instant.parse(iso8601).toEpochMilliseconds() }.getOrElse { return iso8601 }
    val deltaMs = nowMs - createdMs
    // A timestamp in the future, such as from clock skew, reads as just now instead of a negative
    // age.
    if (deltaMs < 0) return e.get(UiText.AGE_JUST_NOW)
    val minutes = deltaMs / 60_000
    val hours = minutes / 60
    val days = hours / 24
    return when {
        minutes < 1 -> e.get(UiText.AGE_JUST_NOW)
        minutes < 60 -> e.plural(UiText.AGE_MINUTES_AGO, minutes.toInt())
        hours < 24 -> e.plural(UiText.AGE_HOURS_AGO, hours.toInt())
        // Days are whole 24-hour spans, so 30 hours ago reads yesterday, and 48 to 71 hours ago
        // reads 2 days ago.
        days == 1L -> e.get(UiText.AGE_YESTERDAY)
        days < 30 -> e.plural(UiText.AGE_DAYS_AGO, days.toInt())
        else -> iso8601.take(10) // 30 days plus: the absolute ISO date
    }
}

/** A run's internal phase name → operator label the run-state rail's phase line shows. An exact
 * table wins (notably `skill_gate_fabricating`); anything else defers to [describeStatus] (so
 * sub-phases like planning/executing get their plain labels), falling back to a generic
 * `snake_case` → words split so an unmapped token still reads as words. */
internal fun phaseLabel(phase: String, e: StringResolver = DefaultStrings): String {
    // The exact cases are checked before describeStatus so these phases keep their own labels even
    // if a parser would also match them.
    return when (phase) {
        // Supporting-skill discovery/generation — a concurrent skills sub-phase.
        "skill_gate_fabricating" -> e.get(UiText.SUBPHASE_FABRICATING_SKILLS)
        // The interim the API emits during a silent model call, so the label still shows progress.
        "llm_call_heartbeat" -> e.get(UiText.SUBPHASE_MODEL_WRITING)
        else -> describeStatus(phase, e) ?: phase.trim()
            .split('_')
            .filter { w -> w.isNotBlank() }
            .joinToString(" ")
    }
}

/**
 * The operator label for a raw run-status value, or `null` when [status] isn't a recognized token.
 * Distinct from [statusLabel], which echoes unknowns raw — callers that can't tolerate that (the
 * run-state rail's phase slot) check for `null` and fall back to a generic split, so a raw
 * `snake_case` token can never surface unchanged.
 *
 * Tries, in order: the daemon status line (localized outside the base language), a structured
 * assistant message kind, an `assistant.progress` marker, and a running `assistant.activity`
 * interim rendered as a "still working" label.
 */
private fun describeStatus(status: String, e: StringResolver): String? {
    // The daemon check runs first so its English line is never matched by the later parsers; in
    // the base language it falls through and the later parsers may still label it.
    if (e.language != Language.ENGLISH && PlanningText.isPlanningLine(status)) {
        // Outside the base language the daemon's English status line is replaced by a localized label.
        return e.get(UiText.DAEMON_LINE_PLANNING_THE_PIECE)
    }
    StatusMessage.fromText(status)?.let { kind ->
        return e.format(kindLabel(kind), *kindArgs(kind, e))
    }
    AssistantProgress.parse(status)?.let { progress ->
        return e.format(progressLabel(progress.line), *progress.counts.toTypedArray())
    }
    // Null here is the only way describeStatus returns null, which tells callers the token is
    // unrecognized.
    return when (val activity = WorkingStatusParser.parseStatus(status)) {
        null -> null
        WorkingState.Working -> e.get(UiText.LIVE_WORKING_ON_IT)
        is WorkingState.StillWorking -> {
            val secs = activity.elapsedSeconds
            // 125 seconds becomes minutes 2, seconds 5; under a minute only seconds are shown.
            val elapsed = if (secs >= 60) {
                e.format(UiText.ELAPSED_MINUTES_SECONDS, secs / 60, secs % 60)
            } else {
                e.format(UiText.ELAPSED_SECONDS, secs)
            }
            e.format(UiText.ACTIVITY_STILL_WORKING, elapsed)
        }
    }
}

/** Map a raw run-status value to a clean operator label; unknown values pass through unchanged. */
internal fun statusLabel(status: String, e: StringResolver = DefaultStrings): String =
    describeStatus(status, e) ?: status
