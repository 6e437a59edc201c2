/*
 * Wraps a PictureConsentManager as a (Boolean) -> Unit callback that forwards each toggle value to
 * select.
 */
package com.bravitro.engine.client.privacy

/** Typed toggle callback for [PictureConsentManager.select]. */
internal class SelectRequestRef(
    private val receiver: PictureConsentManager,
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        receiver.select(selected)
    }
}
