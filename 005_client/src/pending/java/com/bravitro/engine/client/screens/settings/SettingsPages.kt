package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.screens.settings.AccountState.Content
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.GlassAlertDialog
import com.russhwolf.settings.Settings

@Composable
private fun NotificationsCard() {
    val remember = LocalStringResolver.current
    val runNotifications by AppSettings.runNotificationsFlow.collectAsState()
    com.bravitro.engine.client.designsystem.molecules.SectionCard(
        modifier = Modifier.testTag("engine.settings.notifications"),
    ) {
        notificationsCardContent(remember, runNotifications, this)
    }
}

/**
 * Collapsible "Advanced" card; the rows below it are shown only while it is expanded.
 */
@Composable
private fun AdvancedSection(
    content: Content,
    component: ProfileState,
    onPrivacy: (String) -> Unit,
    enhancedPictures: Boolean,
    workflowPickerOptional: Boolean,
) {
    val remember = LocalStringResolver.current
    val expanded = rememberSaveable { createCollapsedState() }
    com.bravitro.engine.client.designsystem.molecules.SectionCard(modifier = Modifier.testTag("engine.settings.advanced"), onClick = {
        expanded.toggleAdvancedExpanded()
    }) {
        advancedSectionContent(remember, expanded, this)
    }

    // The rows are emitted outside the card, after it, so they only appear beneath it and do not
    // take the card's click.
    if (expanded.value) {
        if (workflowPickerOptional) advancedDivider()
        advancedOptions(content, component, onPrivacy, enhancedPictures)
        // The workflow picker row is emitted only when voiceInput is non-null.
        content.voiceInput?.let { workflowPicker(it, component) }
        profileSubtitleRow(component)
    }
}

/** Name, city and occupation joined by ' · ', skipping blank parts; null when nothing remains. */
private fun profileSubtitle(dto: UserProfileDto): String? {
    // Trimming matters when one half is empty: "Ana " becomes "Ana", and a name of a lone space is
    // dropped by the blank filter below.
    val name = "${dto.firstName} ${dto.lastName}".trim()
    // Example: first "Ana", blank last name, city "Oslo", blank occupation gives "Ana Oslo"; all
    // parts blank gives null, since the joined empty string is blank.
    return listOf(name, dto.city, dto.occupation)
        .filter { it.isNotBlank() }
        .joinToString(" · ")
        .ifBlank { null }
}
