/*
 * Shows quick-settings shortcuts in two forms that share one row renderer. ShortcutsList walks a
 * list of SettingKind values and draws a row for each. ShortcutsMenu puts those rows in a dropdown
 * under a round button, and ShortcutsPanel puts them in a scrolling column. The caller owns the
 * menu's open state, through expanded and onExpandedChange, and the away-mode state, through
 * afkAway and onAfkToggle. Apart from the panel's scroll position, these composables hold no state
 * of their own.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.GlassRoundButton
import com.bravitro.engine.client.designsystem.atoms.SymbolIcon
import com.bravitro.engine.client.screens.settings.OutputLanguagePicker
import com.bravitro.engine.client.screens.settings.TextSizePicker
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.GlassDropdownMenu

/** The shortcut rows shown by default, in display order. */
val defaultShortcuts: List<SettingKind> =
    listOf(SettingKind.AWAY_MODE, SettingKind.TEXT_SIZE, SettingKind.OUTPUT_LANGUAGE)

/**
 * The shortcut rows themselves, for embedding in the dropdown menu or the panel.
 *
 * The away-mode row is only shown when both [afkAway] and [onAfkToggle] are non-null.
 */
@Composable
fun ShortcutsList(
    afkAway: Boolean?,
    onAfkToggle: ((Boolean) -> Unit)?,
    shortcuts: List<SettingKind> = defaultShortcuts,
) {
    // Rows appear in list order. A kind listed twice draws twice, and an empty list draws no rows,
    // though the menu and panel still show their titles.
    shortcuts.forEach { kind ->
        when (kind) {
            // If either value is null, this kind draws nothing and leaves no placeholder. For
            // example, ShortcutsMenu left on its defaults shows only the text-size and
            // output-language rows. A tap calls onAfkToggle with the negation of afkAway, so
            // nothing changes on screen until the caller passes the new value back.
            SettingKind.AWAY_MODE -> if (afkAway != null && onAfkToggle != null) {
                // The whole row is the toggle target; the Switch only displays the state.
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .toggleable(
                                value = afkAway,
                                role = Role.Switch,
                                onValueChange = onAfkToggle,
                            ).testTag("engine.shortcuts.away_mode")
                            .browserToggleState(
                                "engine.shortcuts.away_mode",
                                afkAway,
                                Role.Switch,
                            ).padding(horizontal = 16.dp, vertical = 8.dp),
                ) {
                    // The title and switch share one line, and the hint text below them stays
                    // inside the same toggleable column. Tapping the hint therefore also toggles.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) lets the title take the remaining width, which pushes the
                        // Switch to the trailing edge.
                        Text(
                            LocalStringResolver.current.resolve(
                                UiString.SETTINGS_AWAY_MODE,
                            ),
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.weight(1f),
                        )
                        // With a null onCheckedChange the Switch has no click handling of its own.
                        // Taps on it fall through to the row's toggleable, so they are counted
                        // once.
                        Switch(
                            checked = afkAway,
                            onCheckedChange = null,
                            colors = AccentControls.switch(),
                        )
                    }
                    Text(
                        LocalStringResolver.current.resolve(
                            UiString.AWAY_MODE_HINT,
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The picker gets only padding from here. It receives no value or callback from this
            // list, so any state it shows is handled inside it.
            SettingKind.TEXT_SIZE -> TextSizePicker(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
            // OutputLanguagePicker is called without a modifier, so this Box carries the test tag
            // and a narrower horizontal padding than the other rows.
            SettingKind.OUTPUT_LANGUAGE -> Box(
                Modifier
                    .padding(horizontal = 4.dp)
                    .testTag("engine.shortcuts.output_language"),
            ) {
                OutputLanguagePicker()
            }
        }
    }
}

/**
 * The menu form: a top-bar button that opens a dropdown with the shortcut rows and an
 * entry leading to the full settings.
 */
@Composable
fun ShortcutsMenu(
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onOpenFullSettings: () -> Unit,
    afkAway: Boolean? = null,
    onAfkToggle: ((Boolean) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The dropdown is placed in the same Column as its button.
    Column(modifier = modifier) {
        // The click asks the caller to flip expanded. The menu opens or closes only once the
        // caller passes the new value back.
        GlassRoundButton(
            icon = SymbolIcon.Tune,
            contentDescription = LocalStringResolver.current.resolve(UiString.SHORTCUTS),
            onClick = { onExpandedChange(!expanded) },
            testTag = "engine.shortcuts.button",
        )
        // Dismissal, such as a tap outside, asks the caller to close the menu. The width is
        // bounded between panelWidthCompact and panelWidthWide, passed through constrainMenuWidth,
        // and then given the test tag.
        GlassDropdownMenu(
            expanded = expanded,
            onDismissRequest = { onExpandedChange(false) },
            modifier = constrainMenuWidth(Modifier
                    .widthIn(
                        min = Dimens2.panelWidthCompact,
                        max = Dimens2.panelWidthWide))
                .testTag("engine.shortcuts.menu"),
        ) {
            // This title is a plain Text, not a menu item, so it cannot be clicked.
            Text(
                LocalStringResolver.current.resolve(UiString.SHORTCUTS),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                style = MaterialTheme.typography.titleMedium,
            )
            // No shortcuts argument is passed here, so the menu always shows defaultShortcuts.
            // Because the menu's away-mode parameters default to null, that row appears only when
            // the caller supplies both.
            ShortcutsList(afkAway, onAfkToggle)
            // The divider separates the shortcut rows from the entry that leads to the full
            // settings.
            HorizontalDivider()
            // Closes the menu before opening the full settings.
            DropdownMenuItem(
                text = { Text(LocalStringResolver.current.resolve(UiText.OPEN_FULL_SETTINGS)) },
                onClick = {
                    onExpandedChange(false)
                    onOpenFullSettings()
                },
                modifier = Modifier.testTag("engine.shortcuts.full_settings"),
                leadingIcon = { Icon(Icons.Filled.Settings, contentDescription = null) },
            )
        }
    }
}

/**
 * The panel form: the same [ShortcutsList] rows under a title, in a vertically
 * scrolling column that fills the available space.
 */
@Composable
fun ShortcutsPanel(
    afkAway: Boolean?,
    onAfkToggle: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // fillMaxSize comes before verticalScroll, so the scrolling area fills the available space.
    // The padding comes after it, so the padding scrolls along with the content.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(vertical = 8.dp)
            .testTag("engine.shortcuts.panel"),
    ) {
        // The title is inside the scrolling column, so it scrolls away with the rows.
        Text(
            LocalStringResolver.current.resolve(UiString.SHORTCUTS),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            style = MaterialTheme.typography.titleLarge,
        )
        // The panel uses the same default order as the menu. Here, though, the away-mode arguments
        // have no defaults, so every caller must decide whether the row appears.
        ShortcutsList(afkAway, onAfkToggle)
    }
}
