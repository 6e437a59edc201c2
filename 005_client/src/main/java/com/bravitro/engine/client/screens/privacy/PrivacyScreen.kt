/*
 * Builds a Compose screen that shows every privacy section as one lazy-list item, in enum order,
 * each with a heading, body text and, for some sections, buttons that open outside links. Text
 * comes from the string-resolver local, link targets from the legal-links local and gaps from the
 * spacing local. A one-time effect turns the optional section slug into a list index, and this
 * works only because the list emits exactly one item per enum entry in the same order. Test tags
 * on the scaffold, back button, headings, bodies and buttons let UI tests find each part.
 */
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

import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalLegalLinks
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.designsystem.atoms.EdgeTextButton as updateEdgeTextButton
import com.bravitro.engine.client.platform.openExternal
import com.bravitro.engine.client.privacy.currentConsent
import com.bravitro.engine.client.privacy.resolveText
import com.bravitro.engine.client.screens.BackButton
import com.bravitro.engine.client.screens.EngineTopBar
import com.bravitro.engine.client.screens.paddingAboveFoot
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.WindowWidths
import com.bravitro.engine.client.theme.constrainedWidth

/**
 * Renders the privacy and data-use disclosure screen.
 *
 * @param section Slug of the section to scroll to on entry. Null = top.
 * @param onBack Callback invoked when the back button is pressed.
 */
@Composable
fun PrivacyScreen(section: String? = null, onBack: () -> Unit) {
    val resolver = LocalStringResolver.current
    val links = LocalLegalLinks.current
    val spacing = LocalSpacing.current
    // This state is also saved across recreation, so a restored scroll position would be lost if
    // the one-time jump below ran again.
    val listState = rememberLazyListState()

    // Scroll to the requested section only once; rememberSaveable keeps it from firing again
    // after the screen is recreated.
    var hasScrolled by rememberSaveable { mutableStateOf(false) }
    // Keyed on Unit, so if the section argument changes while the screen stays composed, the list
    // does not scroll again.
    LaunchedEffect(Unit) {
        if (!hasScrolled) {
            hasScrolled = true
            // indexOfFirst gives -1 when section is null or matches no slug, so the list stays at
            // the top. If section equals the slug of the third entry, idx is 2, and
            // scrollToItem(2) lands on that section's item.
            val idx = PrivacySection.entries.indexOfFirst { it.slug == section }
            if (idx >= 0) {
                listState.scrollToItem(idx)
            }
        }
    }

    // Only the scaffold's bottom padding is folded into the list's inner padding, on top of the
    // screen padding. This lets the last item scroll clear of the bottom inset.
    Scaffold(
        modifier = Modifier.fillMaxSize().testTag("engine.privacy"),
        topBar = {
            EngineTopBar(
                title = resolver.resolve(UiText.PRIVACY_TITLE),
                navigationIcon = {
                    BackButton(onClick = onBack, testTag = "engine.privacy.back")
                },
            )
        },
    ) { contentPadding ->
        val insetPadding = PaddingValues(
            start = spacing.screenPadding,
            top = spacing.screenPadding,
            end = spacing.screenPadding,
            bottom = spacing.screenPadding + contentPadding.calculateBottomPadding(),
        )
        // LazyColumn so the list state can jump straight to a section.
        LazyColumn(
            modifier = Modifier.fillMaxSize().paddingAboveFoot(contentPadding),
            state = listState,
            contentPadding = insetPadding,
            verticalArrangement = Arrangement.spacedBy(spacing.listSpacing),
        ) {
            // Slugs serve as item keys, and a lazy list rejects a repeated key, so every entry's
            // slug must be unique.
            PrivacySection.entries.forEach { sec ->
                item(key = sec.slug) {
                    // The width is capped at WindowWidths.smallWidth through the constrainedWidth
                    // helper, which keeps wide windows from stretching the text.
                    Column(
                        modifier = Modifier
                            .constrainedWidth(maxWidth = WindowWidths.smallWidth)
                            .testTag(UiTestTags.privacySectionKey(sec.slug)),
                        verticalArrangement = Arrangement.spacedBy(spacing.itemSpacing),
                    ) {
                        Text(
                            text = resolver.resolve(sec.title),
                            modifier = Modifier.testTag(UiTestTags.privacyHeadingKey(sec.slug)).semantics { heading() },
                            style = MaterialTheme.typography.headlineSmall,
                        )
                        // The Work section appends the optional consent note when one applies.
                        val optionalConsent = currentConsent()
                        // The note is added only when the section is Work and currentConsent
                        // returned something. Every other section gets null and keeps its plain
                        // body.
                        val workTail = if (optionalConsent != null && sec == PrivacySection.Work) {
                            optionalConsent
                        } else {
                            null
                        }
                        // The note is joined after a blank line. A body resolving to "A" and a
                        // note resolving to "B" give "A\n\nB". With no note, an empty string is
                        // added, so the body is unchanged.
                        val text = resolver.resolveText(sec.body) +
                            (workTail?.let { "\n\n${resolver.resolve(it)}" } ?: "")
                        Text(
                            text = text,
                            modifier = Modifier.testTag(UiTestTags.privacyBodyKey(sec.slug)),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // The security button appears only under Encryption. A blank or
                        // whitespace-only securityUrl hides it.
                        if (sec == PrivacySection.Encryption && links.securityUrl.isNotBlank()) {
                            updateEdgeTextButton(
                                onClick = { openExternal(links.securityUrl) },
                                modifier = Modifier.testTag("engine.privacy.security"),
                            ) {
                                Text(resolver.resolve(UiText.PRIVACY_SECURITY_LINK))
                            }
                        }
                        // The Controls section also links the full policy and a support contact;
                        // blank values hide them.
                        if (sec == PrivacySection.Controls) {
                            // Each button is checked on its own, so either link can appear without
                            // the other.
                            if (links.privacyUrl.isNotBlank()) {
                                updateEdgeTextButton(
                                    onClick = { openExternal(links.privacyUrl) },
                                    modifier = Modifier.testTag("engine.privacy.policy"),
                                ) {
                                    Text(resolver.resolve(UiText.PRIVACY_FULL_POLICY))
                                }
                            }
                            if (links.supportEmail.isNotBlank()) {
                                // The address is prefixed with the mailto scheme before it goes to
                                // openExternal.
                                updateEdgeTextButton(
                                    onClick = { openExternal("mailto:${links.supportEmail}") },
                                    modifier = Modifier.testTag("engine.privacy.support"),
                                ) {
                                    // The address is shown as it is, without going through the
                                    // resolver, unlike the other button labels.
                                    Text(links.supportEmail)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
