package com.bravitro.engine.client.render

import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.screens.settings.Screen

/**
 * The context a review screen is rendered under: the block's [name], the
 * [screen] it belongs to, the signed-in [profile], the [locale] that drives
 * [layoutDirection], and optional [title]/[subtitle] copy.
 */
private class ScreenContext(
    val name: String,
    val screen: Screen = Screen.MAIN,
    val profile: UserProfileDto = getOwnerProfile(),
    val locale: Language = Language.ENGLISH,
    val title: String? = null,
    val subtitle: String? = null,
) {
    /** Right-to-left for the RTL locale, left-to-right otherwise. */
    val layoutDirection: LayoutDirection
        get() = if (locale == Language.ARABIC) LayoutDirection.Rtl else LayoutDirection.Ltr
}

/** The signed-in owner the review screens render for: the profile of the render fixtures' reader account. */
private fun getOwnerProfile(): UserProfileDto = ComponentFactory.readerAccount.profile
