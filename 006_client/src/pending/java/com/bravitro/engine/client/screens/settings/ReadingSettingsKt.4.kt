package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.designsystem.atoms.SwitchRow
import com.bravitro.engine.client.designsystem.components.SettingsCard
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.BackgroundChoice
import com.bravitro.engine.client.theme.ChromeStyle
import com.bravitro.engine.client.theme.ColorParser
import com.bravitro.engine.client.theme.CustomAccent
import com.bravitro.engine.client.theme.ReadingAppearance
import com.bravitro.engine.client.theme.ThemePalette

@Composable
private fun AccentSwatch(palette: ThemePalette) {
    // Every palette offered in the menu must have a fallback scheme. A null here throws
    // IllegalStateException while the menu is being composed.
    val preview = palette.fallbackScheme
        ?: error("Required value was null.")
    ColorSwatch(preview.swatchColor)
}

@kotlin.Suppress("LongParameterList")
@Composable
private fun ColumnScope.AccentPickerMenu(
    choices: List<ThemePalette>,
    prefs: State<ReadingAppearance>,
    strings: StringResolver,
    customLive: String,
    onMenuDismiss: () -> Unit,
) {
    choices.forEach { choice ->
        DropdownMenuItem(
            text = { AccentLabel(choice, strings, customLive) },
            modifier = Modifier.testTag(UiKeys.accentKey(choice.name)),
            onClick = {
                selectAccent(choice, onMenuDismiss, prefs)
            },
            leadingIcon = { AccentSwatch(choice) },
        )
    }
}

// Saves the chosen accent, then closes the menu.
private fun selectAccent(choice: ThemePalette, onMenuDismiss: () -> Unit, prefs: State<ReadingAppearance>) {
    // The save happens before the dismiss callback, so the menu closes only after the new accent
    // is written.
    AppSettings.applySettings(readPrefsForLanguage(prefs).withValues(accent = choice))
    onMenuDismiss()
}

private fun closeAccentPicker(showAccentPicker: MutableState<Boolean>) {
    // Writes false to the same state that onAccentSelected sets to true for the custom accent.
    writeThirdFlag(showAccentPicker, false)
}

@Composable
private fun BackgroundStyleLabel(strings: StringResolver, choice: BackgroundChoice) {
    Text(strings.resolve(choice.labelKey))
}

private fun selectBackgroundStyle(prefs: State<ReadingAppearance>, choice: BackgroundChoice) {
    val current = readPrefsForAccent(prefs)
    AppSettings.applySettings(current.withValues(background = choice))
}

@Composable
private fun ChromeStyleLabel(strings: StringResolver, choice: ChromeStyle) {
    Text(strings.resolve(choice.labelKey))
}

private fun selectChromeStyle(prefs: State<ReadingAppearance>, choice: ChromeStyle) {
    val current = readPrefsForSwatch(prefs)
    AppSettings.applySettings(current.withValues(chromeStyle = choice))
}

private fun SemanticsPropertyReceiver.setAccentDescription(
    choice: ThemePalette,
    strings: StringResolver,
    customLive: String,
) {
    // This builds the same text that AccentLabel shows, so the spoken description matches the
    // visible label.
    this.contentDescription = ColorParser.accentLabel(choice, strings, customLive)
}

/**
 * Opens the custom-accent dialog when [ThemePalette.Custom] is chosen and there is
 * no custom accent yet or it has unsaved changes; otherwise saves the chosen accent.
 */
private fun onAccentSelected(
    choice: ThemePalette,
    customAccent: CustomAccent?,
    isDirty: Boolean,
    showAccentPicker: MutableState<Boolean>,
    prefs: State<ReadingAppearance>,
) {
    when {
        // The Custom branch only shows the dialog and saves nothing. Every other path saves right
        // away.
        choice == ThemePalette.Custom && (customAccent == null || isDirty) ->
            writeThirdFlag(showAccentPicker, true)

        else -> AppSettings.applySettings(
            readPrefsForLanguage(prefs).withValues(
                accent = choice,
            ),
        )
    }
}

@kotlin.Suppress("LongMethod")
@Composable
private fun ReducedMotionRow(
    strings: StringResolver,
    prefs: State<ReadingAppearance>,
    onPreviewClick: () -> Unit,
    gate: ColumnScope,
) {
    // The order of rows on the page is fixed here: font label, font picker, reduced-motion switch,
    // preview button.
    fontFamilyLabel(prefs.value)
    SettingsCard {
        ReadingFontPicker()
    }
    // Reading prefs.value during composition makes the switch recompose when the stored preference
    // changes.
    val reducedMotion = prefs.value.isReducedMotion
    SwitchRow(
        label = strings.resolve(UiString.REDUCED_MOTION),
        checked = reducedMotion,
        onCheckedChange = { setBoldFlag(prefs, it) },
        testTag = "engine.settings.appearance_page.reduced_motion",
    )
    SettingsCard {
        readingPreviewButton(strings, onPreviewClick, prefs, this)
    }
}

@Composable
private fun AccentLabel(choice: ThemePalette, strings: StringResolver, customLive: String) {
    Text(ColorParser.accentLabel(choice, strings, customLive))
}
