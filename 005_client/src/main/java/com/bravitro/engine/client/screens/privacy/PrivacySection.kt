package com.bravitro.engine.client.screens.privacy

import com.bravitro.engine.client.strings.UiText

/**
 * Every section of the privacy story, in the order it is told. Each entry
 * names the section's slug and carries its title and body as translatable
 * text.
 *
 * [title] and [body] are [UiText]; they are resolved to strings where the
 * section is shown, not here.
 */
enum class PrivacySection(
    val slug: String,
    val title: UiText,
    val body: UiText,
) {
    /**
     * Declaration order is the order the sections are told, so moving an entry reorders the story;
     * callers relying on ordinal or entries see the change.
     */
    Summary("summary", UiText.PRIVACY_SUMMARY_TITLE, UiText.PRIVACY_SUMMARY_BODY),
    /**
     * The slug need not match the entry name, as "what-we-keep" shows; renaming the constant
     * leaves the slug, and any link built on it, unchanged.
     */
    Keep("what-we-keep", UiText.PRIVACY_KEEP_TITLE, UiText.PRIVACY_KEEP_BODY),
    Memory("memory", UiText.PRIVACY_MEMORY_TITLE, UiText.PRIVACY_MEMORY_BODY),
    Work("who-does-the-work", UiText.PRIVACY_WORK_TITLE, UiText.PRIVACY_WORK_BODY),
    Pictures("pictures", UiText.PRIVACY_PICTURES_TITLE, UiText.PRIVACY_PICTURES_BODY),
    Enhanced("enhanced-images", UiText.PRIVACY_ENHANCED_TITLE, UiText.PRIVACY_ENHANCED_BODY),
    Encryption("encryption", UiText.PRIVACY_ENCRYPTION_TITLE, UiText.PRIVACY_ENCRYPTION_BODY),
    Checked("checked", UiText.PRIVACY_CHECKED_TITLE, UiText.PRIVACY_CHECKED_BODY),
    Controls("controls", UiText.PRIVACY_CONTROLS_TITLE, UiText.PRIVACY_CONTROLS_BODY),
}
