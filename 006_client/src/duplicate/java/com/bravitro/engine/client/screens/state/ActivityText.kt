package com.bravitro.engine.client.screens.state

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.sse.ActivityEvent
import com.bravitro.engine.api.sse.PlanningDetector
import com.bravitro.engine.api.sse.ProgressEvent
import com.bravitro.engine.api.sse.StatusParser
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.DateTimes
import com.bravitro.engine.client.platform.DeviceCheck
import com.bravitro.engine.client.strings.AppSettings
import com.bravitro.engine.client.strings.BundleFactory
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import kotlin.time.Clock
import kotlin.time.Instant

/** Minutes -> milliseconds ([null]/non-positive -> [null], unbounded/unset). */
fun toMillis(minutes: Int?): Long? = minutes?.takeIf { it > 0 }?.let { it * 60_000L }

/**
 * The effort level's name followed by its localized minutes range.
 * [null] when there is no positive range.
 */
fun effortLabel(
    level: EffortLevel,
    min: Int?,
    max: Int?,
    e: StringResolver = DefaultStrings,
): String? {
    // Only min is null-checked here, so a zero or negative min still yields a label when max is
    // positive.
    if (min == null || max == null || max <= 0) return null
    val minutes = e.format(UiString.EFFORT_MINUTES_RANGE, min, max)
    return e.format(UiString.RUN_TARGET_LABEL, BundleFactory.effortName(level, e), minutes)
}

/**
 * True when [nowMs] exceeds [minutes] converted to milliseconds. [minutes] null/non-positive =
 * unbounded (never). A non-null [forced] decides on its own.
 */
fun isExpired(
    nowMs: Long,
    minutes: Int?,
    forced: Boolean? = null,
): Boolean {
    if (forced != null) return forced
    val limit = toMillis(minutes) ?: return false
    // The limit is a span counted from zero. With minutes = 5 it is 300_000, so nowMs 300_001
    // expires and exactly 300_000 does not.
    return nowMs > limit
}

/** Formats [ms] as minutes:seconds; minutes are not wrapped into hours, negative input reads 0:00. */
fun formatDuration(ms: Long): String {
    // Division drops the sub-second remainder: 125_400 ms becomes 125 s and reads "2:05", while
    // 3_700_000 ms reads "61:40".
    val totalSeconds = (ms / 1000).coerceAtLeast(0)
    val m = totalSeconds / 60
    val s = totalSeconds % 60
    return "$m:${s.toString().padStart(2, '0')}"
}

/**
 * The "how long ago" label off an ISO-8601 instant vs [nowMs]. Unparseable -> the raw string.
 * Thirty days or older -> the first ten characters (the date part).
 */
fun formatRelativeAge(
    s: String,
    nowMs: Long,
    e: StringResolver = DefaultStrings,
): String {
    // Any parse failure, not only a format error, hands back the input unchanged.
    val thenMs = try { Instant.parse(s).toEpochMilliseconds() } catch (t: Throwable) { return s }
    val deltaMs = nowMs - thenMs
    // A future stamp (clock skew) reads "just now" rather than a negative age.
    if (deltaMs < 0) return e.string(UiString.AGE_JUST_NOW)
    // Each unit floors the one before it. 90 minutes counts as one hour, and 47 hours counts as
    // one day, so it reads "yesterday".
    val minutes = deltaMs / 60_000
    val hours = minutes / 60
    val days = hours / 24
    return when {
        minutes < 1 -> e.string(UiString.AGE_JUST_NOW)
        minutes < 60 -> e.plural(UiString.AGE_MINUTES_AGO, minutes.toInt())
        hours < 24 -> e.plural(UiString.AGE_HOURS_AGO, hours.toInt())
        days == 1L -> e.string(UiString.AGE_YESTERDAY)
        days < 30 -> e.plural(UiString.AGE_DAYS_AGO, days.toInt())
        else -> s.take(10)
    }
}

// Display label for a subphase key: two keys with their own strings, then the activity label, and
// finally the snake_case key humanized into space-separated words.
fun phaseLabel(
    s: String,
    e: StringResolver = DefaultStrings,
): String =
    when (s) {
        "skill_gate_fabricating" -> e.string(UiString.SUBPHASE_FABRICATING_SKILLS)
        "llm_call_heartbeat" -> e.string(UiString.SUBPHASE_MODEL_WRITING)
        else -> activityLabel(s, e) ?: s.trim().split('_').filter { !it.isBlank() }.joinToString(" ")
    }

// The activity label for [s], or [s] itself when none applies.
fun labelOrSelf(
    s: String,
    e: StringResolver = DefaultStrings,
): String = activityLabel(s, e) ?: s

/**
 * The localized activity label for a raw wire-phase key, or [null] when the key is neither a
 * planning line, an activity event, a progress event nor a working/idle status.
 */
fun activityLabel(
    s: String,
    e: StringResolver = DefaultStrings,
): String? {
    // Only non-base locales get the planning string, so in the base locale a planning line falls
    // through to the parsers below. This order decides which label wins when a key matches more
    // than one parser.
    if (e.locale() != Language.ENGLISH && PlanningDetector.isPlanning(s)) {
        return e.string(UiString.DAEMON_LINE_PLANNING_THE_PIECE)
    }
    ActivityEvent.parse(s)?.let { return e.format(BundleFactory.activityKey(it), *BundleFactory.activityArgs(it, e)) }
    ProgressEvent.parse(s)?.let { return e.format(BundleFactory.progressKey(it.phase), *it.args.toTypedArray()) }
    return when (val status = StatusParser.parse(s)) {
        null -> null
        StatusParser.Status.IdleStatus -> e.string(UiString.LIVE_WORKING_ON_IT)
        is StatusParser.Status.WorkingStatus -> {
            val secs = status.elapsedSeconds
            val elapsed =
                if (secs >= 60) {
                    // 125 seconds is passed on as 2 and 5.
                    e.format(UiString.ELAPSED_MINUTES_SECONDS, secs / 60, secs % 60)
                } else {
                    e.format(UiString.ELAPSED_SECONDS, secs)
                }
            e.format(UiString.ACTIVITY_STILL_WORKING, elapsed)
        }
    }
}

// Formats an ISO-8601 timestamp for display; null when the string does not parse.
fun formatIsoTimestamp(
    s: String,
    e: StringResolver = DefaultStrings,
): String? {
    val instant = try { Instant.parse(s) } catch (t: Throwable) { return null }
    return formatDateTime(instant, e)
}

// Weekday, month, day and clock time of [instant]; the year is added when it differs from [now]'s.
// Null when any step of the formatting fails.
fun formatDateTime(
    instant: Instant,
    e: StringResolver = DefaultStrings,
    now: Instant = Clock.System.now(),
): String? =
    try {
        val dt = DateTimes.toLocalDateTime(instant)
        val min = dt.minute.toString().padStart(2, '0')
        // The platform clock label wins; the localized 12h/24h format is only the fallback.
        val correctedClock = DeviceCheck.clockLabel(instant.toEpochMilliseconds(), AppSettings.current().timeZone)
        val clock = correctedClock ?: run {
            // Only the exact string "24h" selects 24-hour time. Anything else gives 12-hour time
            // with no day-period marker, so 0:05 reads "12:05" and 13:05 reads "1:05".
            if (e.string(UiString.CLOCK_FORMAT) == "24h") "${dt.hour}:$min" else {
                val h12 = dt.hour % 12
                "${if (h12 == 0) 12 else h12}:$min"
            }
        }
        // Short weekday and month names come as comma-separated lists indexed by ordinal.
        val weekdayShort = e.string(UiString.WEEKDAYS_SHORT).split(',')[dt.dayOfWeek.ordinal]
        // The lists must start at the enum's first constant and hold every entry. A short list
        // throws here, and the whole result becomes null.
        val monthShort = e.string(UiString.MONTHS_SHORT).split(',')[dt.month.ordinal]
        // Both instants go through the same local conversion, so the year check follows that zone.
        if (dt.year == DateTimes.toLocalDateTime(now).year) {
            e.format(
                UiString.DATE_TIME_LABEL,
                weekdayShort,
                monthShort,
                dt.day,
                clock,
            )
        } else {
            e.format(
                UiString.DATE_TIME_YEAR_LABEL,
                weekdayShort,
                monthShort,
                dt.day,
                clock,
                dt.year,
            )
        }
    } catch (t: Throwable) {
        // This swallows every Throwable from the steps above, including an out-of-range list
        // index.
        null
    }
