package com.bravitro.engine.client.screens.privacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics

import com.bravitro.engine.api.client.LegalLinks
import com.bravitro.engine.client.AppLocals
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.designsystem.atoms.EdgeTextButton
import com.bravitro.engine.client.platform.BrowserLauncher
import com.bravitro.engine.client.screens.ScreenTopBar
import com.bravitro.engine.client.screens.TopBarBackButton
import com.bravitro.engine.client.screens.paddingAboveFoot
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Breakpoints
import com.bravitro.engine.client.theme.maxWidth

/**
 * Privacy screen: renders every [PrivacySection] as a heading plus body
 * text in a scrolling list, with optional per-game links taken from
 * [LegalLinks].
 *
 * - The Encryption section shows a security link when
 *   `LegalLinks.securityUrl` is non-blank.
 * - The Controls section shows a full-policy link when
 *   `LegalLinks.privacyUrl` is non-blank, and a `mailto:` support link
 *   when `LegalLinks.supportEmail` is non-blank.
 *
 * @param section key of a section to scroll into view once; null leaves
 *   the list at the top.
 * @param onBack navigation callback wired into the top-bar back button.
 * @param standardPicturesPartner passed to each section's body text
 *   rendering.
 */
@Composable
public fun PrivacyScreen(
    section: String? = null,
    onBack: () -> Unit,
    standardPicturesPartner: Boolean = false,
) {
    val strings = AppLocals.stringResolver.current
    val links = AppLocals.legalLinks.current
    val dimens = AppLocals.dimens.current
    val listState = rememberLazyListState()
    // Scroll once on first composition when a section was supplied; the
    // saved flag keeps the jump from repeating after the state is restored.
    var scrollHandled by rememberSaveable { mutableStateOf(false) }
    // Keyed on Unit, so a later change to the section argument never re-scrolls. The flag is set
    // before the scroll so a restored state skips the jump.
    LaunchedEffect(Unit) {
        if (!scrollHandled) {
            scrollHandled = true
            // The index is also the list position, because the list emits exactly one item per
            // entry in entries order and nothing before them. A null or unknown section yields -1
            // and leaves the list at the top.
            val target = PrivacySection.entries.indexOfFirst { it.key == section }
            if (target >= 0) listState.scrollToItem(target)
        }
    }
    Scaffold(
        modifier = Modifier.fillMaxSize().testTag("engine.privacy"),
        topBar = { TopBar(strings = strings, onBack = onBack) },
    ) { values ->
        PrivacyList(
            dimens = dimens,
            listState = listState,
            strings = strings,
            standardPicturesPartner = standardPicturesPartner,
            links = links,
            values = values,
        )
    }
}

@Composable
private fun TopBar(strings: StringResolver, onBack: () -> Unit) {
    ScreenTopBar(
        strings.resolve(UiString.PRIVACY_TITLE),
        navigationIcon = { BackButton(onBack) },
    )
}

/**
 * Reached only from a button shown when privacyUrl is non-blank.
 */
private fun openPrivacyUrl(links: LegalLinks) {
    BrowserLauncher.open(links.privacyUrl)
}

/**
 * Reached only from a button shown when securityUrl is non-blank.
 */
private fun openSecurityUrl(links: LegalLinks) {
    BrowserLauncher.open(links.securityUrl)
}

/**
 * The address is placed after the mailto: scheme exactly as given.
 */
private fun openSupportEmail(links: LegalLinks) {
    BrowserLauncher.open("mailto:${links.supportEmail}")
}

@Composable
private fun BackButton(onBack: () -> Unit) {
    TopBarBackButton(onBack, "engine.privacy.back")
}

@Composable
private fun PrivacyList(
    dimens: com.bravitro.engine.client.theme.Dimens,
    listState: androidx.compose.foundation.lazy.LazyListState,
    strings: StringResolver,
    standardPicturesPartner: Boolean,
    links: LegalLinks,
    values: androidx.compose.foundation.layout.PaddingValues,
) {
    // The bottom content padding adds the Scaffold's bottom inset to listPadding so the last
    // section can scroll clear of whatever sits below.
    LazyColumn(
        modifier = Modifier.fillMaxSize().paddingAboveFoot(values),
        state = listState,
        contentPadding = PaddingValues(
            dimens.listPadding,
            dimens.listPadding,
            dimens.listPadding,
            dimens.listPadding + values.calculateBottomPadding(),
        ),
        verticalArrangement = Arrangement.spacedBy(dimens.sectionSpacing),
    ) {
        // The order of entries is both the display order and the scroll index used on entry.
        for (section in PrivacySection.entries) {
            // Keys come from section.key, so they must be unique across PrivacySection.entries.
            // Lazy lists reject duplicate keys at runtime.
            item(key = section.key) {
                SectionItem(
                    section = section,
                    dimens = dimens,
                    strings = strings,
                    standardPicturesPartner = standardPicturesPartner,
                    links = links,
                )
            }
        }
    }
}

@Composable
private fun androidx.compose.foundation.lazy.LazyItemScope.SectionItem(
    section: PrivacySection,
    dimens: com.bravitro.engine.client.theme.Dimens,
    strings: StringResolver,
    standardPicturesPartner: Boolean,
    links: LegalLinks,
) {
    // Caps each section at widthMediumLarge so text lines stay readable on wide screens.
    Column(
        modifier = Modifier
            .maxWidth(Breakpoints.widthMediumLarge)
            .testTag(UiKeys.privacySectionKey(section.key)),
        verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
    ) {
        Text(
            text = strings.resolve(section.title),
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier
                .testTag(UiKeys.privacyHeadingKey(section.key))
                // Marks the section title as a semantic heading without
                // merging its subtree.
                .semantics(mergeDescendants = false) { heading() },
        )
        Text(
            text = section.renderText(strings, standardPicturesPartner),
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.testTag(UiKeys.privacyBodyKey(section.key)),
        )
        // Per-game detail link — Encryption section only, and only when
        // the game wired a security URL (blank hides the affordance).
        if (section == PrivacySection.Encryption && links.securityUrl.isNotBlank()) {
            EdgeTextButton(
                modifier = Modifier.testTag("engine.privacy.security"),
                onClick = { openSecurityUrl(links) },
            ) {
                Text(strings.resolve(UiString.PRIVACY_SECURITY_LINK))
            }
        }
        // Per-game full-policy link — Controls section only, and only when
        // the game wired a privacy-policy URL (blank hides the affordance).
        if (section == PrivacySection.Controls) {
            // Within Controls the full-policy link is placed before the support link, and each is
            // hidden on its own when its value is blank.
            if (links.privacyUrl.isNotBlank()) {
                EdgeTextButton(
                    modifier = Modifier.testTag("engine.privacy.policy"),
                    onClick = { openPrivacyUrl(links) },
                ) {
                    Text(strings.resolve(UiString.PRIVACY_FULL_POLICY))
                }
            }
            // Per-game support-contact link — Controls section only,
            // blank hides it.
            if (links.supportEmail.isNotBlank()) {
                EdgeTextButton(
                    modifier = Modifier.testTag("engine.privacy.support"),
                    onClick = { openSupportEmail(links) },
                ) {
                    // The label is the address itself rather than a resolved string, so it is not
                    // localized.
                    Text(links.supportEmail)
                }
            }
        }
    }
}
