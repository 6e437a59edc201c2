package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.screens.settings.Destination

/** One screen to render, with the destination, profile and language it renders against and an optional title and subtitle. */
private class ScreenParams(
    val id: String,
    val kind: Destination = Destination.MAIN,
    val profile: UserProfileDto = getSampleProfile(),
    val plan: Language = Language.ENGLISH,
    val title: String? = null,
    val subtitle: String? = null,
)
