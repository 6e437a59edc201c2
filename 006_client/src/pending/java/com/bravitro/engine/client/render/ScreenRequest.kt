package com.bravitro.engine.client.render

import com.bravitro.engine.api.locale.Locale2

/**
 * Empty body; tier falls back to Locale2.DEFAULT and message to null.
 */
class ScreenRequest(val title: String, val state: ScreenState, val tier: Locale2 = Locale2.DEFAULT, val message: String? = null) {

}
