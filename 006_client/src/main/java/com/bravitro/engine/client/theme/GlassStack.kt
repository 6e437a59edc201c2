/*
 * Holds an ordered snapshot list of composable layers; when entries are added or removed,
 * composables that read the list recompose.
 */
package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

class GlassStack {
    class Layer(val content: @Composable () -> Unit)

    val items: SnapshotStateList<Layer> = mutableStateListOf()
}
