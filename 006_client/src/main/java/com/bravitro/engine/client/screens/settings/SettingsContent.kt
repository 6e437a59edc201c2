package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.ListRow
import com.bravitro.engine.client.designsystem.molecules.SectionCard
import com.bravitro.engine.client.StorageKeys
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.UiText
import com.russhwolf.settings.Settings

/**
 * The settings pages of [viewModel], the one its [SettingsViewModel.getScreenState] names: the main page (with the
 * advanced rows, [enhancedPictures] showing the enhanced-pictures ones), the appearance page, the profile, the memories, the memory import
 * and the about page. With [withNav] a back row leads from a page to the main page, and from the main page to [onBack].
 */
@Composable
internal fun SettingsContent(viewModel: SettingsViewModel, onBack: () -> Unit, enhancedPictures: Boolean, withNav: Boolean) {
    val res = LocalStringResolver.current
    val spacing = LocalSpacing.current
    val state by viewModel.state.collectAsState()
    val page by viewModel.getScreenState().collectAsState()
    val content = when (val s = state) {
        is AccountState.Content -> s
        is AccountState.Error -> s.content
        AccountState.Loading -> null
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(spacing.screenPadding),
        verticalArrangement = Arrangement.spacedBy(spacing.sectionGap),
    ) {
        if (withNav) {
            ListRow(res.resolve(UiText.BACK), onClick = { if (page == Screen.MAIN) onBack() else viewModel.setTab(Screen.MAIN) },
                mark = null, modifier = Modifier.testTag("engine.settings.back"))
        }
        if (content == null) {
            CircularProgressIndicator()
            return@Column
        }
        when (page) {
            Screen.PROFILE -> with(SettingsPages) { profileCustomizePage(content, viewModel, spacing.sectionGap) }
            Screen.MEMORIES -> MemoriesColumn(content, viewModel, spacing.sectionGap)
            Screen.IMPORT -> MemoryImportSheet(viewModel.importActions, onClose = { viewModel.setTab(Screen.PROFILE) })
            Screen.ABOUT -> AboutPage(viewModel, onLinkClick = {}, spacerHeight = spacing.sectionGap)
            Screen.APPEARANCE -> AppearanceCard(content.appearance, viewModel)
            Screen.MAIN -> {
                SettingsMainPage(content, viewModel, onEvent = {}, showProfile = true, showPersonalization = true, bottomSpacing = spacing.sectionGap)
                AdvancedSection(content, viewModel, onPrivacy = {}, enhancedPictures = enhancedPictures, workflowPickerOptional = true)
            }
        }
    }
}

/**
 * The home's offer to bring in what another assistant knows, shown once the memory notice was seen and until the offer
 * is answered: import marks it seen and opens the settings ([onOpenSettings]), "not now" only marks it seen. Nothing
 * shows while [canInteract] says no.
 */
@Composable
internal fun MemoryImportOffer(settings: Settings, canInteract: () -> Boolean, onOpenSettings: () -> Unit) {
    val res = LocalStringResolver.current
    val open = remember(settings) {
        mutableStateOf(settings.getBoolean(StorageKeys.MEMORY_NOTICE_SEEN, false) && !settings.getBoolean(IMPORT_OFFER_SEEN, false))
    }
    if (!open.value || !canInteract()) return
    val answer = { go: Boolean ->
        settings.putBoolean(IMPORT_OFFER_SEEN, true)
        open.value = false
        if (go) onOpenSettings()
    }
    SectionCard(Modifier.testTag("engine.import_offer")) {
        Text(res.resolve(UiString.IMPORT_OFFER_TITLE), style = MaterialTheme.typography.titleMedium)
        Text(res.format(UiString.IMPORT_OFFER_BODY, LocalPrimaryText.current), style = MaterialTheme.typography.bodyMedium)
        Row {
            TextButton(onClick = { answer(true) }, Modifier.testTag("engine.import_offer.go")) { Text(res.resolve(UiString.IMPORT_OFFER_GO)) }
            TextButton(onClick = { answer(false) }) { Text(res.resolve(UiString.IMPORT_OFFER_LATER)) }
        }
    }
}

/** Set once the import offer was answered. */
private const val IMPORT_OFFER_SEEN = "profile.import_offer_seen"
