package com.bravitro.engine.client.screens.state

import com.bravitro.engine.client.platform.formatShortTime
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** Render an ISO-8601 instant as an operator-readable wall-clock timestamp in the operator's
 * [zone] (the system default by default), e.g. `Sat 26 Jun 14:03`. Never throws — an unparseable
 * string yields null so the caller simply omits the timestamp. */
internal fun formatTimestamp(iso8601: String, zone: TimeZone = TimeZone.currentSystemDefault(), e: StringResolver = DefaultStrings): String? {
    // A parse failure gives null here, unlike formatRelativeTime, which echoes the raw string.
    val instant = runCatching { Instant.parse(iso8601) }.getOrNull() ?: return null
    return formatDateTime(instant, zone, e)
}

/** One instant as e.g. `Sat 26 Jun 14:03` in [zone] — the shared date-shape formatter behind
 * [formatTimestamp]. In the system zone the platform's short-time format is preferred; otherwise
 * the clock format from the strings decides between 24h and 12h. Null if formatting fails. */
internal fun formatDateTime(instant: Instant, zone: TimeZone = TimeZone.currentSystemDefault(), e: StringResolver = DefaultStrings): String? {
    return runCatching {
        val local = instant.toLocalDateTime(zone)
        val h = local.hour
        val mi = local.minute.toString().padStart(2, '0')
        // The platform short-time format only applies to the system zone; for any other zone it
        // would show the wrong wall clock, so the strings' clock format is used instead.
        val line = (if (zone == TimeZone.currentSystemDefault()) {
            formatShortTime(instant.toEpochMilliseconds(), LanguageSettings.language.code)
        } else {
            null
        }) ?: if (e.get(UiText.CLOCK_FORMAT) == "24h") {
            "$h:$mi"
        } else {
            // 12h wrap: 0 and 12 both map to 12, so 00:05 reads 12:05 and 13:40 reads 1:40. No
            // AM/PM marker is added.
            val h12 = h % 12
            val hh12 = if (h12 == 0) 12 else h12
            "$hh12:$mi"
        }
        // Both lists are comma-separated and indexed by ordinal, so WEEKDAYS_SHORT must start on
        // Monday and MONTHS_SHORT on January; a short list throws here and the whole label becomes
        // null.
        val dow = e.get(UiText.WEEKDAYS_SHORT).split(',')[local.dayOfWeek.ordinal]
        val month = e.get(UiText.MONTHS_SHORT).split(',')[local.month.ordinal]
        e.format(UiText.DATE_TIME_LABEL, dow, month, local.day, line)
    }.getOrNull()
}

/** When a usage allowance resets, as [formatTimestamp] writes it; null when [iso8601] does not parse. */
internal fun formatResetTime(iso8601: String, e: StringResolver): String? = formatTimestamp(iso8601, e = e)
