package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravitro.engine.client.FontFamilies
import com.bravitro.engine.client.designsystem.atoms.EdgeTextButton
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ReadingAppearance
import com.bravitro.engine.client.theme.ReadingFont

/**
 * Items of the output language menu: two fixed entries followed by one entry
 * per available language option. Each item is handed [close] to dismiss the menu.
 */
@Composable
private fun ColumnScope.OutputLanguageMenuItems(
    resolver: StringResolver,
    close: () -> Unit
) {
    DropdownMenuItem(
        text = { OutputLanguageLabel(resolver) },
        onClick = { runWithLog(close) }
    )
    DropdownMenuItem(
        text = { OutputLanguageFollowMessage(resolver) },
        onClick = { runWithMessage(close) }
    )
    FontFamilies.options().forEach { option ->
        DropdownMenuItem(
            text = { LanguageOptionLabel(option) },
            onClick = { onLanguageSelected(option, close) }
        )
    }
}

private fun togglePreferenceMenu(state: MutableState<Boolean>) {
    // The new value is the inverse of the flag as read now, so two quick toggles end where they
    // started.
    writeFlag(state, !readFlag(state))
}

@Composable
private fun RowScope.PreferenceMenuLabel(
    label: String,
    value: String
) {
    // For example, label "Font" and value "Serif" render as "Font: Serif".
    Text("$label: $value")
}

private fun dismissPreferenceMenu(state: MutableState<Boolean>) {
    writeFlag(state, false)
}

private fun closePreferenceMenu(state: MutableState<Boolean>) {
    writeFlag(state, false)
}

/**
 * Menu body of a preference menu: runs [content] with a callback that collapses the menu.
 */
@Composable
private fun ColumnScope.PreferenceMenuItems(
    content: @Composable ColumnScope.(dismiss: () -> Unit) -> Unit,
    state: MutableState<Boolean>
) {
    // The callback handed to content only sets the flag to false. It never flips it, so calling it
    // on a closed menu leaves it closed.
    content { closePreferenceMenu(state) }
}

private fun toggleFontMenu(state: MutableState<Boolean>) {
    writeOtherFlag(state, !readOtherFlag(state))
}

@Composable
private fun fontFamilyLabel(
    resolver: StringResolver,
    appearance: ReadingAppearance
) {
    Text(
        text = resolver.resolve(appearance.font.label),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyLarge
    )
}

private fun dismissFontMenu(state: MutableState<Boolean>) {
    writeOtherFlag(state, false)
}

@Composable
private fun FontOptionLabel(
    resolver: StringResolver,
    font: ReadingFont
) {
    Text(resolver.resolve(font.label))
}

/**
 * Persists [font] through [AppSettings.applySettings] and closes the font menu.
 */
private fun selectFont(
    appearance: ReadingAppearance,
    font: ReadingFont,
    state: MutableState<Boolean>
) {
    // Only font changes in the copy; every other field keeps the value of the appearance this menu
    // was composed with. The menu flag is cleared only after the save call returns.
    AppSettings.applySettings(appearance.copy(font = font))
    writeOtherFlag(state, false)
}

@Composable
private fun ColumnScope.fontOptionMenu(
    appearance: ReadingAppearance,
    resolver: StringResolver,
    state: MutableState<Boolean>
) {
    ReadingFont.entries.forEach { font ->
        DropdownMenuItem(
            text = { FontOptionLabel(resolver, font) },
            onClick = { selectFont(appearance, font, state) }
        )
    }
}

private fun setBoldFlag(
    state: State<ReadingAppearance>,
    value: Boolean
) {
    // The current value is read from state at click time rather than captured earlier, and copy
    // changes only boldText.
    AppSettings.applySettings(readPrefsForPicker(state).copy(boldText = value))
}

private fun resetAppearance(onReset: () -> Unit) {
    // A default-constructed ReadingAppearance replaces every stored field at once. onReset runs
    // only after that save.
    AppSettings.applySettings(ReadingAppearance())
    onReset()
}

@Composable
private fun RowScope.resetAppearanceLabel(
    resolver: StringResolver
) {
    Text(text = resolver.resolve(UiString.RESET_APPEARANCE))
}

/**
 * Sample text in the currently chosen reading font, followed by a button that
 * restores the default appearance.
 */
@Composable
private fun ColumnScope.Preview(
    resolver: StringResolver,
    onReset: () -> Unit,
    state: State<ReadingAppearance>
) {
    Text(
        text = resolver.resolve(UiString.READING_PREVIEW),
        style = MaterialTheme.typography.bodyLarge.copy(
            fontFamily = readPrefsForPicker(state).font.fontFamily()
        )
    )
    EdgeTextButton(onClick = { resetAppearance(onReset) }) {
        resetAppearanceLabel(resolver)
    }
}
