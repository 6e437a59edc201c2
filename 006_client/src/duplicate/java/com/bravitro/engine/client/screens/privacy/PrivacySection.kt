/*
 * Lists the privacy sections in the order they are declared, each with a key and its title and
 * body strings, and renders each one as plain text. partnerBody picks the body, swapping in a
 * partner version for two sections. plainText passes that body to buildPrivacyDisclosure, then
 * adds extra paragraphs depending on the section.
 */
package com.bravitro.engine.client.screens.privacy

import com.bravitro.engine.client.privacy.buildPrivacyDisclosure
import com.bravitro.engine.client.privacy.gatedPrivacyKey
import com.bravitro.engine.client.privacy.privacyFilesOnDeviceKey
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * The canonical Privacy section sequence.
 */
internal enum class PrivacySection(
    val key: String,
    val title: UiString,
    val body: UiString,
) {
    Summary("summary", UiString.PRIVACY_SUMMARY_TITLE, UiString.PRIVACY_SUMMARY_BODY),
    Keep("what-we-keep", UiString.PRIVACY_KEEP_TITLE, UiString.PRIVACY_KEEP_BODY),
    Memory("memory", UiString.PRIVACY_MEMORY_TITLE, UiString.PRIVACY_MEMORY_BODY),
    Work("who-does-the-work", UiString.PRIVACY_WORK_TITLE, UiString.PRIVACY_WORK_BODY),
    Pictures("pictures", UiString.PRIVACY_PICTURES_TITLE, UiString.PRIVACY_PICTURES_BODY),
    Enhanced("enhanced-images", UiString.PRIVACY_ENHANCED_TITLE, UiString.PRIVACY_ENHANCED_BODY),
    Encryption("encryption", UiString.PRIVACY_ENCRYPTION_TITLE, UiString.PRIVACY_ENCRYPTION_BODY),
    Checked("checked", UiString.PRIVACY_CHECKED_TITLE, UiString.PRIVACY_CHECKED_BODY),
    Controls("controls", UiString.PRIVACY_CONTROLS_TITLE, UiString.PRIVACY_CONTROLS_BODY);

    /** The body string this section shows; Summary and Pictures have partner variants. */
    fun partnerBody(partner: Boolean): UiString =
        if (!partner) body else when (this) {
            // Only Summary and Pictures change with partner: partnerBody(true) on Summary gives
            // PRIVACY_SUMMARY_BODY_PARTNER, but on Memory it still gives PRIVACY_MEMORY_BODY.
            Summary -> UiString.PRIVACY_SUMMARY_BODY_PARTNER
            Pictures -> UiString.PRIVACY_PICTURES_BODY_PARTNER
            else -> body
        }

    /**
     * Plain text rendering: the disclosure, with the files-on-device paragraph
     * added for Summary and Keep, and the gated paragraph, if any, for Work.
     */
    fun plainText(resolver: StringResolver, partner: Boolean): String {
        // Partner variants reach the rendered text only through this partnerBody call.
        val disclosure = buildPrivacyDisclosure(resolver, partnerBody(partner))
        val filesOnDevice = resolver.resolve(privacyFilesOnDeviceKey())
        return when (this) {
            Summary -> "$disclosure\n\n$filesOnDevice"
            // Unlike Summary, Keep puts its keep-files paragraph and the files-on-device text
            // ahead of the disclosure, with a blank line between each.
            Keep -> listOf(resolver.resolve(UiString.PRIVACY_KEEP_FILES), filesOnDevice, disclosure)
                .joinToString("\n\n")
            Work -> {
                // When gatedPrivacyKey returns null, orEmpty yields an empty suffix, so Work
                // renders the disclosure alone.
                val gated = gatedPrivacyKey()?.let { "\n\n${resolver.resolve(it)}" }.orEmpty()
                "$disclosure$gated"
            }
            else -> disclosure
        }
    }
}
