package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.ListRow
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.designsystem.molecules.SettingsCard
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ReadingAppearance
import com.bravitro.engine.client.theme.ReadingFont
import com.bravitro.engine.client.theme.GlassDropdownMenu

/**
 * ラベルと現在値を示すボタン。押すとプルダウンメニューを開き、[content] には閉じるための
 * コールバックが渡される。
 */
@Composable
private fun PreferenceMenu(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.(dismiss: () -> Unit) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    // The Box anchors the menu to the button.
    Box(modifier) {
        TextButton(
            onClick = { expanded = true },
            modifier = Modifier.hoverHandCursor(),
        ) {
            Text(label)
            Text(value)
        }
        GlassDropdownMenu(expanded, { expanded = false }) {
            // Items get this lambda so that choosing one closes the menu, not only a tap outside
            // it.
            content { expanded = false }
        }
    }
}

/** 読書フォントの選択行 — 行全体がプルダウンを開く。 */
@Composable
private fun ReadingFontRow(appearance: ReadingAppearance) {
    val strings = LocalStringResolver.current
    var menuOpen by remember { mutableStateOf(false) }
    // The Box anchors the dropdown to the row, so the menu opens at the row's position.
    Box {
        ListRow(
            strings(UiString.READING_FONT),
            Modifier.clickable(role = Role.DropdownList) { menuOpen = true },
        ) { Text(strings(appearance.font.label)) }
        GlassDropdownMenu(menuOpen, { menuOpen = false }) {
            // Every font is listed, but the one already in use is disabled, so picking it again
            // cannot trigger a redundant update.
            ReadingFont.entries.forEach { font ->
                DropdownMenuItem(
                    text = { Text(strings(font.label)) },
                    onClick = {
                        AppSettings.applySettings(AppSettings.state.value.copy(font = font))
                        menuOpen = false
                    },
                    enabled = font != appearance.font,
                )
            }
        }
    }
}

/** 読書設定カード。 */
@Composable
fun ReadingSettings(onResetTheme: () -> Unit) {
    // The card recomposes whenever the reading settings flow emits, so each row reflects the
    // latest saved value.
    val reading by AppSettings.state.collectAsState()
    val strings = LocalStringResolver.current
    SettingsCard {
        // The row receives this snapshot, so its label and disabled item follow the current font.
        ReadingFontRow(reading)
        toggleRow(
            label = strings(UiString.READING_REDUCED_MOTION),
            checked = reading.reducedMotion,
            onCheckedChange = { AppSettings.applySettings(AppSettings.state.value.copy(reducedMotion = it)) },
        )
        ResetDefaultsRow(onResetTheme)
    }
}
