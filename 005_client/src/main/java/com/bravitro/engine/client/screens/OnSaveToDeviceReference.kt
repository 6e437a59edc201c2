/*
 * Adapts the host's save-to-device action into a plain no-argument function.
 */
package com.bravitro.engine.client.screens

internal class OnSaveToDeviceReference(private val receiver: ArtifactDetailHost) : () -> Unit {
    override fun invoke() {
        receiver.onSaveToDevice()
    }
}
