package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf

/** The in-layer overlays that descendants registered ([inLayerOverlay]), in registration order; [InLayerOverlayHost] draws them. */
class OverlayRegistry {
    val entries: SnapshotStateList<Entry> = mutableStateListOf()

    /** One registered overlay: compared by identity, so only the entry that was added is removed. */
    class Entry(val content: @Composable () -> Unit)
}
