package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType

import com.bravitro.engine.api.profile.ProfileAges
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStrings
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.localDateTimeOf
import com.bravitro.engine.client.resolveCountryCode
import com.bravitro.engine.client.designsystem.atoms.AppText
import com.bravitro.engine.client.designsystem.dialogs.Dialog
import com.bravitro.engine.client.designsystem.dialogs.DialogButton
import com.bravitro.engine.client.strings.UiString

import com.russhwolf.settings.Settings

import kotlin.time.Clock

import kotlinx.datetime.LocalDate

/** Result cap: a year more than this far before the current date is rejected as an invalid birth year. */
private const val MAX_AGE_YEARS = 120

/**
 * Computes the age outcome from a birth month and a four-digit birth year.
 *
 * The age is derived from the month and year alone (no day is asked): the birth month counts as reached only once
 * the current month is past it.
 *
 * `INCOMPLETE` for anything that is not a month from 1 to 12 together with a four-digit, non-future year at most
 * [MAX_AGE_YEARS] back - so a half-typed field is never reported as a refusal. Pure and clock-free: the current date
 * is passed in.
 */
internal fun ageResultOf(monthText: String, yearText: String, minimumAge: Int, date: LocalDate): AgeResult {
    // A single "1" is taken as January. January gives the oldest age for a given year, so typing
    // on to "10".."12" can never turn a refusal into a pass.
    val month = monthText.toIntOrNull()?.takeIf { it in 1..12 } ?: return AgeResult.INCOMPLETE
    // The length check comes before parsing, so a year still being typed stays INCOMPLETE instead
    // of being judged.
    if (yearText.length != 4) return AgeResult.INCOMPLETE
    // The range includes the current year. That year always gives an age of 0 or -1, which is
    // under any positive minimum.
    val year = yearText.toIntOrNull()?.takeIf { it in (date.year - MAX_AGE_YEARS)..date.year } ?: return AgeResult.INCOMPLETE
    // Month ordinals run from 0 for January, so this yields 1..12 to compare with the entered
    // month.
    val currentMonth = date.month.ordinal + 1
    // The birth month counts as reached only once the current month is past it, so the birth month
    // itself is treated as not yet reached. In June 2024, 05/2010 gives 2024 - 2010 - 0 = 14,
    // while 06/2010 gives 2024 - 2010 - 1 = 13.
    val age = date.year - year - if (currentMonth > month) 0 else 1
    return if (age >= minimumAge) AgeResult.OLD_ENOUGH else AgeResult.UNDER_MINIMUM
}

/** Today's local date. */
fun today(): kotlinx.datetime.LocalDate = localDateTimeOf(Clock.System.now()).date

/** The country code the minimum age is looked up by, or null when none is known. */
fun countryCode(): String? = resolveCountryCode(null)

/** The minimum age that applies to [countryCode]. See [ProfileAges]. */
fun minimumAge(): Int = ProfileAges.minimumAgeFor(countryCode())

/** Length of the suppression window that follows an under-age refusal. */
const val MILLIS_PER_DAY: Long = 24L * 60L * 60L * 1000L

/** Whether the stored age confirmation meets the CURRENT applicable minimum. A confirmation stored for a lower minimum does not count. */
fun isAgeConfirmed(settings: Settings): Boolean = settings.getInt("sign_in.age_confirmed_age", 0) >= minimumAge()

/**
 * Stores the current minimum age as confirmed ([confirmed]) or clears the stored confirmation.
 */
fun setAgeConfirmed(settings: Settings, confirmed: Boolean) = if (confirmed) settings.putInt("sign_in.age_confirmed_age", minimumAge()) else settings.remove("sign_in.age_confirmed_age")

/**
 * Whether an under-age refusal recorded in [settings] is less than a day old at [nowMs]. An unwritten key
 * (read as 0) suppresses nothing.
 */
fun isRefusalActive(settings: Settings, nowMs: Long = Clock.System.now().toEpochMilliseconds()): Boolean {
    val refusedAtMs = settings.getLong("sign_in.age_refused_at_ms", 0L)
    // A negative difference, from a refusal stamped later than [nowMs], counts as not active. A
    // refusal at T suppresses from T through T + 86_399_999 ms.
    return refusedAtMs > 0L && (nowMs - refusedAtMs) in 0..<MILLIS_PER_DAY
}

/**
 * The inline "age confirmation" control: a birth month + year entry.
 *
 * [onConfirmedChange] is told on every change whether the entry is old enough. [enabled] only locks the fields;
 * an under-age refusal locks them regardless.
 */
@Composable
fun AgeConfirmationRow(onConfirmedChange: (Boolean) -> Unit, enabled: Boolean, modifier: Modifier = Modifier) {
    // INCOMPLETE and UNDER_MINIMUM both report false, so clearing a field withdraws an earlier
    // confirmation.
    BirthEntry(onResult = { onConfirmedChange(it == AgeResult.OLD_ENOUGH) }, enabled = enabled, modifier = modifier)
}

/**
 * The month + year age entry, on its own.
 *
 * Shared by [AgeConfirmationRow] and [AgeConfirmationDialog], so the field layout, the refusal line, and the
 * under-age lockout live in one place.
 *
 * @param onResult the derived [AgeResult] whenever the fields change.
 * @param enabled only locks the fields; a real under-age refusal or [held] locks them regardless.
 * @param refusal the line shown while the fields are locked.
 */
@Composable
fun BirthEntry(onResult: (AgeResult) -> Unit, enabled: Boolean, modifier: Modifier = Modifier, refusal: UiString? = UiString.AGE_BIRTH_REFUSED, held: Boolean = false) {
    val strings = LocalStrings.current
    val spacing = LocalSpacing.current
    var month by rememberSaveable { mutableStateOf("") }
    var year by rememberSaveable { mutableStateOf("") }
    // The under-age refusal, seeded from the device's suppression window so a recent refusal is shown again.
    val settings = remember { SettingsStore("engine", Settings()) }
    // This is read once and then kept in saved state. A window that lapses while the entry is
    // shown does not unlock it.
    var underAge by rememberSaveable { mutableStateOf(isRefusalActive(settings)) }
    // Lock the fields on either a held review (not yet assessable) or a real under-age refusal.
    val locked = underAge || held

    Column(
        modifier = modifier.fillMaxWidth().testTag("engine.sign_in.age_confirm"),
        verticalArrangement = Arrangement.spacedBy(spacing.stackGap()),
    ) {
        AppText(text = strings.text(UiString.SIGN_UP_AGE_CONFIRMATION), style = MaterialTheme.typography.bodyMedium)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(spacing.rowGap()), verticalAlignment = Alignment.Top) {
            // Input is cut to digits, at most 2 for the month and 4 for the year. This means
            // [ageResultOf] only ever sees digit strings.
            OutlinedTextField(
                value = month,
                onValueChange = { input ->
                    month = input.filter { it.isDigit() }.take(2)
                    // Judge against the CURRENT applicable minimum.
                    val result = ageResultOf(month, year, minimumAge(), today())
                    if (result == AgeResult.UNDER_MINIMUM) {
                        // Nothing here ever sets this back to false. Once refused, both fields
                        // stay locked for as long as this saved state lives.
                        underAge = true
                        // Start the device-only suppression window.
                        settings.putLong("sign_in.age_refused_at_ms", Clock.System.now().toEpochMilliseconds())
                    }
                    onResult(result)
                },
                label = { Text(strings.text(UiString.AGE_BIRTH_MONTH)) },
                enabled = enabled && !locked,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f).testTag("engine.sign_in.birth_month"),
            )
            OutlinedTextField(
                value = year,
                onValueChange = { input ->
                    year = input.filter { it.isDigit() }.take(4)
                    val result = ageResultOf(month, year, minimumAge(), today())
                    if (result == AgeResult.UNDER_MINIMUM) {
                        // This applies the same refusal as the month field. The stored timestamp
                        // is what keeps a new entry locked for a day.
                        underAge = true
                        // Start the device-only suppression window.
                        settings.putLong("sign_in.age_refused_at_ms", Clock.System.now().toEpochMilliseconds())
                    }
                    onResult(result)
                },
                label = { Text(strings.text(UiString.AGE_BIRTH_YEAR)) },
                enabled = enabled && !locked,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1.4f).testTag("engine.sign_in.birth_year"),
            )
        }
        // While locked, [refusal] explains why; otherwise a short note is shown.
        if (locked) {
            // This is shown for both a held review and a real refusal. [refusal] should therefore
            // read sensibly in either case.
            Text(
                strings.text(refusal),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.testTag("engine.sign_in.age_refused"),
            )
        } else {
            Text(
                strings.text(UiString.AGE_BIRTH_NOTE),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * The age gate as a dialog, reusing the month+year entry ([BirthEntry] / [ageResultOf]).
 *
 * @param onConfirm called from OK, which is enabled only for an old-enough entry while not [held].
 * @param onDismiss called from Cancel and on dismissal.
 * @param refusal the line [BirthEntry] shows while locked.
 * @param onRefused called when an under-age entry is made.
 */
@Composable
fun AgeConfirmationDialog(onConfirm: () -> Unit, onDismiss: () -> Unit, refusal: UiString? = UiString.AGE_BIRTH_REFUSED, onRefused: (() -> Unit)? = null, held: Boolean = false) {
    val strings = LocalStrings.current
    // OK starts disabled and follows the latest result. Editing an old-enough entry back to
    // INCOMPLETE disables it again.
    var confirmed by rememberSaveable { mutableStateOf(false) }
    Modifier.dialogFrame().testTag("engine.sign_in.age_dialog").also { modifier ->
        Dialog(
            confirmButton = DialogButton(strings.text(UiString.OK), onConfirm, tag = "engine.sign_in.age_dialog.confirm", enabled = confirmed && !held),
            dismissButton = DialogButton(strings.text(UiString.CANCEL), onDismiss, tag = "engine.sign_in.age_dialog.cancel"),
            onDismissRequest = onDismiss,
            modifier = modifier,
        ) {
            // [onRefused] runs on every UNDER_MINIMUM result. The entry locks its fields on the
            // first one, so it normally fires once per refusal.
            BirthEntry(
                onResult = { confirmed = it == AgeResult.OLD_ENOUGH; if (it == AgeResult.UNDER_MINIMUM) onRefused?.invoke() },
                enabled = true,
                held = held,
                refusal = refusal,
            )
        }
    }
}
