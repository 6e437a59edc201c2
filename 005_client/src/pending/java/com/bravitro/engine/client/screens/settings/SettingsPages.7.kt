package com.bravitro.engine.client.screens.settings

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.DisclosureIcon
import com.bravitro.engine.client.designsystem.atoms.ListRow
import com.bravitro.engine.client.designsystem.atoms.RowMarkIcon
import com.bravitro.engine.client.designsystem.atoms.SwitchRow
import com.bravitro.engine.client.designsystem.molecules.CardBlock
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AppSettings
import com.russhwolf.settings.Settings

@Composable
fun MemoryNotice(
    settings: Settings,
    flavorMemoryAvailable: suspend () -> Boolean,
) {
    val resolver = LocalStringResolver.current
    // Stays visible until the notice has been confirmed once.
    val visible = remember { mutableStateOf(!settings.getBoolean("profile.memory_notice_seen", false)) }
    // Once the notice has been confirmed, nothing below composes, so flavorMemoryAvailable is never run again
    // while this instance stays in composition.
    if (!visible.value) return
    var needed by remember { mutableStateOf(false) }
    // Keyed on Unit, so flavorMemoryAvailable runs once each time this enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        needed = flavorMemoryAvailable()
    }
    // The dialog stays hidden until flavorMemoryAvailable returns true. A false result does not mark
    // the notice seen, so it runs again the next time this is composed.
    if (!needed) return
    // Remembered so the total memory is read and formatted only once while the dialog is shown.
    val deviceMemory = remember { MemoryFormat.bytes(DeviceMemory.getTotalBytes()) }
    AlertDialog(
        onDismissRequest = { markMemoryNoticeSeen(settings, visible) },
        confirmButton = {
            TextButton(
                onClick = remember(settings, visible) { DismissNoticeAction(settings, visible) },
                modifier = Modifier.testTag("engine.memory_notice.ok"),
            ) { Text(resolver.resolve(UiText.OK)) }
        },
        title = { Text(resolver.resolve(UiText.MEMORY_NOTICE_TITLE)) },
        text = {
            Text(
                resolver.resolve(
                    UiText.MEMORY_NOTICE_BODY,
                    deviceMemory,
                ),
            )
        },
    )
}

@Composable
private fun NotificationsCard() {
    val librarySettings = SettingsHost.engineSettings
    val resolver = LocalStringResolver.current
    // Collected with the lifecycle, so the switch stops following the flow while the screen is
    // below the started state.
    val notifyFinished by librarySettings.notifyOnGenerationFinished.collectAsStateWithLifecycle()
    Card {
        CardBlock(title = resolver.resolve(UiText.SETTINGS_NOTIFICATIONS))
        SwitchRow(
            label = resolver.resolve(UiText.SETTINGS_NOTIFY_FINISHED),
            checked = notifyFinished,
            onCheckedChange = remember { NotificationToggleAction(AppSettings) },
            modifier = Modifier.testTag("engine.settings.notifications.finished"),
            hint = resolver.resolve(UiText.SETTINGS_NOTIFY_FINISHED_HINT),
        )
    }
}

@Composable
private fun AdvancedSection(
    content: AccountState.Content,
    profile: ProfileState,
    onChange: (String) -> Unit,
    localDataControls: Boolean,
    showAbout: Boolean,
) {
    val resolver = LocalStringResolver.current
    var expanded by remember { mutableStateOf(false) }
    // A click anywhere on the card toggles the section, not only the trailing icon.
    Card(onClick = { expanded = !expanded }) {
        ListRow(
            title = resolver.resolve(UiText.SETTINGS_ADVANCED),
            hint = resolver.resolve(UiText.SETTINGS_ADVANCED_HINT),
            showDivider = true,
            trailing = {
                RowMarkIcon(
                    if (expanded) DisclosureIcon.Collapse else DisclosureIcon.Expand,
                    resolver.resolve(if (expanded) UiText.COLLAPSE else UiText.EXPAND),
                )
            },
        )
    }
    // The Box stays in composition while collapsed, so animateContentSize can animate both
    // expanding and collapsing.
    Box(modifier = Modifier.animateContentSize()) {
        if (expanded) {
            // Cards only compose while the section is expanded, so their state is dropped on
            // collapse.
            SettingsPageColumn {
                if (showAbout) {
                    AboutCard(profile, onChange)
                }
                ContentCard(content, profile)
                if (localDataControls) LocalStorageCard()
            }
        }
    }
}

@Composable
private fun SettingsPageColumn(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(WorkbenchTokens.CardGap),
        content = content,
    )
}

@Composable
private fun NavigationRowCard(
    title: String,
    hint: String,
    value: String,
    onClick: () -> Unit,
) {
    Card(onClick = onClick) {
        ListRow(
            title = title,
            hint = hint,
            showDivider = true,
            trailing = { Chevron() },
        )
    }
}

@Composable
private fun TitledCard(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(modifier = modifier) {
        CardBlock(title = title, subtitle = subtitle, content = content)
    }
}

@Composable
private fun ProfileSection(
    title: UiText,
    value: String,
    limit: Int,
    hint: String?,
    onValueChange: (String) -> Unit,
) {
    // Only the title is resolved here. The hint is passed through as already resolved text.
    val strings = LocalStringResolver.current
    ProfileField(
        title = strings.resolve(title),
        value = value,
        limit = limit,
        enabled = true,
        hint = hint,
        onValueChange = { next -> onValueChange(next.take(limit)) },
    )
}

@Composable
internal fun ProfileField(
    title: String,
    value: String,
    limit: Int,
    enabled: Boolean,
    hint: String?,
    onValueChange: (String) -> Unit,
) {
    ProfileTextField(
        value = value,
        limit = limit,
        enabled = enabled,
        hint = hint,
        onValueChange = onValueChange,
        label = { Text(title) },
    )
}
