package com.bravitro.engine.client.theme

import androidx.compose.runtime.DisposableEffectResult

/** Removes [entry] from the registry's overlays when disposed. */
private class CollectionRemover(
    private val registry: OverlayRegistry,
    private val entry: OverlayRegistry.Entry,
) : DisposableEffectResult {
    override fun dispose() {
        // Disposal removes only this entry; other overlays stay registered.
        registry.entries.remove(entry)
    }
}
