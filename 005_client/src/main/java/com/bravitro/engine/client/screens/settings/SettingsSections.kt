/*
 * Builds the rows and sections of the settings pages from the account's loaded content and the
 * settings view model. Shown values come from AccountState.Content, from caller parameters or from
 * AppSettings flows. Changes go back through view model callbacks, AppSettings setters, or
 * component.setTab for moving between pages. Several sections return early and show nothing while
 * the data they need is absent. The advanced section's open state is a MutableState<Boolean> made
 * by createCollapsedState and flipped or set through the two helpers below.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.billing.founding.memberLine
import com.bravitro.engine.client.billing.founding.rememberFoundingStatus
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalLegalLinks
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.audio.VoiceInputMode
import com.bravitro.engine.client.designsystem.atoms.DisclosureIcon
import com.bravitro.engine.client.designsystem.atoms.ListRow
import com.bravitro.engine.client.designsystem.atoms.RowMarkIcon
import com.bravitro.engine.client.designsystem.atoms.SwitchRow
import com.bravitro.engine.client.designsystem.molecules.SectionCard
import com.bravitro.engine.client.designsystem.molecules.onTextEdge
import com.bravitro.engine.client.screens.privacy.PrivacySection
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ReadingAppearance

// The rows and sections the settings pages (SettingsPages.kt) compose, over SettingsViewModel and AppSettings.

internal fun createCollapsedState(): MutableState<Boolean> = mutableStateOf(false)

/**
 * Flips the given state, for example from collapsed (false) to expanded (true).
 */
internal fun MutableState<Boolean>.toggleAdvancedExpanded() {
    value = !value
}

internal fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The switch writes straight to AppSettings, but its position comes from enabled, so it moves only
 * when the caller passes the new value back.
 */
@Composable
internal fun notificationsCardContent(res: StringResolver, enabled: Boolean, scope: ColumnScope) {
    SwitchRow(res.resolve(UiText.SETTINGS_NOTIFY_FINISHED), enabled, AppSettings::setRunNotifications,
        description = res.resolve(UiText.SETTINGS_NOTIFY_FINISHED_HINT))
}

@Composable
internal fun advancedSectionContent(res: StringResolver, expanded: MutableState<Boolean>, scope: ColumnScope) {
    // The row only shows the disclosure mark, Collapse while expanded and Expand otherwise. It has
    // no click of its own, so toggling is left to whatever wraps it.
    ListRow(res.resolve(UiText.SETTINGS_ADVANCED), description = res.resolve(UiText.SETTINGS_ADVANCED_HINT),
        trailing = { RowMarkIcon(if (expanded.value) DisclosureIcon.Collapse else DisclosureIcon.Expand) })
}

@Composable
internal fun advancedDivider() = HorizontalDivider()

/** The advanced rows: the "choose an action" menu, enhanced pictures (with their privacy section) and transparent images. */
@Composable
internal fun advancedOptions(content: AccountState.Content, component: SettingsViewModel, onPrivacy: (String) -> Unit, enhancedPictures: Boolean) {
    val res = LocalStringResolver.current
    // Collected as state, so the switch follows the setting however it is changed.
    val picker by AppSettings.workflowPickerFlow.collectAsState()
    SwitchRow(res.resolve(UiText.SETTINGS_WORKFLOW_PICKER), picker, AppSettings::setWorkflowPicker,
        description = res.resolve(UiText.SETTINGS_WORKFLOW_PICKER_HINT))
    // The enhanced pictures switch and its privacy link show only when the caller allows them; the
    // link hands the pictures section's slug to onPrivacy.
    if (enhancedPictures) {
        SwitchRow(res.resolve(UiText.PRIVACY_ENHANCED_TITLE), content.enhancedImages, component::onEnhancedImagesChanged,
            Modifier.testTag(UiTestTags.privacyEnhancedSwitch))
        ListRow(res.resolve(UiText.PRIVACY_PICTURES_TITLE), onClick = { onPrivacy(PrivacySection.Pictures.slug) },
            mark = DisclosureIcon.Chevron, modifier = Modifier.testTag(UiTestTags.privacyEnhancedLink))
    }
    // Shown whatever enhancedPictures is.
    SwitchRow(res.resolve(UiText.SETTINGS_IMAGE_TRANSPARENT), content.imageTransparentBackground,
        component::onImageTransparentBackgroundChanged, description = res.resolve(UiText.SETTINGS_IMAGE_TRANSPARENT_HINT))
}

/** Voice input: live or recorded. */
@Composable
internal fun workflowPicker(voiceInput: VoiceInputMode, component: SettingsViewModel) {
    val res = LocalStringResolver.current
    Text(res.resolve(UiText.SETTINGS_VOICE_INPUT), Modifier.onTextEdge(), style = MaterialTheme.typography.titleSmall)
    // Each voice input mode gets a switch that is on only for the current mode. Any tap selects
    // that mode whatever the switch's new value, so tapping the switch that is on keeps it on and
    // the set acts as a single choice. LIVE gets the live label and every other mode gets the
    // recorded one.
    VoiceInputMode.entries.forEach { mode ->
        val label = if (mode == VoiceInputMode.LIVE) UiText.VOICE_INPUT_LIVE else UiText.VOICE_INPUT_RECORDED
        SwitchRow(res.resolve(label), voiceInput == mode, { component.onVoiceInputChanged(mode) },
            Modifier.testTag("engine.settings.voice_input.${mode.name}"))
    }
}

@Composable
internal fun profileSubtitleRow(component: SettingsViewModel) {
    val res = LocalStringResolver.current
    // Opens the profile tab; its hint is formatted with the current primary text.
    ListRow(res.resolve(UiText.SETTINGS_PROFILE), onClick = { component.setTab(Screen.PROFILE) }, mark = DisclosureIcon.Chevron,
        description = res.resolve(UiText.SETTINGS_PROFILE_HINT, LocalPrimaryText.current))
}

@Composable
internal fun navigationRowContent(title: String, summary: String) {
    // Has no click of its own: the SectionCard around it handles the tap, as in the account and
    // main page sections.
    ListRow(title, description = summary, trailing = { RowMarkIcon(DisclosureIcon.Chevron) })
}

@Composable
internal fun profileHeader(content: AccountState.Content, component: SettingsViewModel) {
    Text(content.account, Modifier.onTextEdge().testTag("engine.settings.account"), style = MaterialTheme.typography.titleLarge)
}

/** The plan, the share of this period's allowance used and a founding member's line; opens plan and credits. */
@Composable
internal fun usageSection(content: AccountState.Content, component: SettingsViewModel) {
    // No usage loaded means no card at all.
    val usage = content.usage ?: return
    val res = LocalStringResolver.current
    SectionCard(Modifier.testTag("engine.settings.usage"), onClick = component::onOpenPlanAndCredits) {
        // Plan and used share each make a line only when present, joined by a newline. For
        // example, a plan with no percentage gives one line; with neither, the empty join becomes
        // null, so the row has no description.
        ListRow(res.resolve(UiText.USAGE_TITLE), description = listOfNotNull(
            usage.planName?.let { res.resolve(UiText.USAGE_PLAN, it) },
            usage.usedPercent?.let { res.resolve(UiText.USAGE_USED, it) },
        ).joinToString("\n").ifBlank { null })
        // A founding member's standing shows with the plan (nothing when the flavor has no founding line).
        memberLine(rememberFoundingStatus())
    }
}

/** The allowance summary (or its error); a tap loads it again. */
@Composable
internal fun allowanceSection(content: AccountState.Content, component: SettingsViewModel) {
    // An error wins over the summary, and with neither the section is left out. A tap asks the
    // view model to load the allowance again.
    val line = content.allowanceError ?: content.allowanceSummary ?: return
    SectionCard(Modifier.testTag("engine.settings.allowance"), onClick = component::onRefreshAllowance) {
        ListRow(line)
    }
}

/** Reading size and a reset of the whole appearance; [onClick] runs after the reset. */
@Composable
internal fun readingSettings(onClick: () -> Unit) {
    val res = LocalStringResolver.current
    SectionCard(Modifier.testTag("engine.settings.reading")) {
        TextSizePicker()
        // Resets by applying a default-constructed ReadingAppearance, then calls onClick.
        ListRow(res.resolve(UiText.RESET_APPEARANCE), onClick = { AppSettings.applySettings(ReadingAppearance()); onClick() }, mark = null)
    }
}

@Composable
internal fun accountSection(component: SettingsViewModel) {
    val res = LocalStringResolver.current
    // Opens plan and credits, as a tap on the usage card does.
    SectionCard(Modifier.testTag("engine.settings.plan_and_credits"), onClick = component::onOpenPlanAndCredits) {
        navigationRowContent(res.resolve(UiText.SETTINGS_ACCOUNT), res.resolve(UiText.SETTINGS_PLAN_AND_CREDITS))
    }
}

/** The rows into the appearance page ([showPersonalization]) and the memories page ([showProfile]). */
@Composable
internal fun settingsMainPage(
    content: AccountState.Content,
    component: SettingsViewModel,
    onEvent: (String) -> Unit,
    showProfile: Boolean,
    showPersonalization: Boolean,
) {
    val res = LocalStringResolver.current
    // The appearance row needs showPersonalization; the memories row needs showProfile and
    // memories that have loaded (not null).
    if (showPersonalization) {
        SectionCard(Modifier.testTag("engine.settings.appearance_row"), onClick = { component.setTab(Screen.APPEARANCE) }) {
            navigationRowContent(res.resolve(UiText.SETTINGS_APPEARANCE), res.resolve(UiText.SETTINGS_ACCENT_COLOR))
        }
    }
    if (showProfile && content.memories != null) {
        SectionCard(Modifier.testTag("engine.settings.memories_row"), onClick = { component.setTab(Screen.MEMORIES) }) {
            navigationRowContent(res.resolve(UiText.PROFILE_MEMORIES_TITLE), res.resolve(UiText.PROFILE_MEMORY_MANAGE))
        }
    }
}

@Composable
internal fun legalSection(content: AccountState.Content, component: SettingsViewModel) = LegalSection(component)

/** Privacy policy and terms of use, the links the flavor sets, opened through the uri handler. */
@Composable
internal fun LegalSection(profileState: SettingsViewModel) {
    val res = LocalStringResolver.current
    val links = LocalLegalLinks.current
    val uri = LocalUriHandler.current
    // Links the flavor leaves blank are dropped, so with an empty terms link only the privacy
    // policy row shows. Each row's test tag ends with its label's name in lower case.
    listOf(UiText.PRIVACY_POLICY to links.privacyUrl, UiText.TERMS_OF_USE to links.termsUrl)
        .filter { it.second.isNotBlank() }
        .forEach { (label, url) ->
            ListRow(res.resolve(label), onClick = { uri.openUri(url) }, mark = DisclosureIcon.External,
                modifier = Modifier.testTag("engine.settings.legal.${label.name.lowercase()}"))
        }
}

/** Shows [content] with its links handed to [onLinkClick]; a spinner while [loading]. */
@Composable
internal fun OnboardingFetchData(onLinkClick: (String) -> Unit, loading: Boolean, content: @Composable () -> Unit) {
    // While loading, only the spinner shows and content is not composed at all.
    if (loading) {
        CircularProgressIndicator()
        return
    }
    // Remembered per onLinkClick, so a new callback gets a new handler. Inside content, a uri
    // opened through LocalUriHandler goes to onLinkClick instead of the platform's handler.
    val handler = remember(onLinkClick) { object : UriHandler { override fun openUri(uri: String) = onLinkClick(uri) } }
    CompositionLocalProvider(LocalUriHandler provides handler, content = content)
}

/** The support contact under the about page, when the flavor names one. */
@Composable
internal fun SettingsNote() {
    val email = LocalLegalLinks.current.supportEmail
    // A blank support address shows nothing.
    if (email.isNotBlank()) {
        Text(email, Modifier.onTextEdge(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}
