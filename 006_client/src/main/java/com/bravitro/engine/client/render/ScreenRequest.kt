package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language

/**
 * Empty body; tier falls back to Language.ENGLISH and message to null.
 */
internal class ScreenRequest(val title: String, val state: ScreenState, val tier: Language = Language.ENGLISH, val message: String? = null) {

}
