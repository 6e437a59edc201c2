package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.api.image.SeriesPlan
import com.bravitro.engine.api.image.SeriesScene

/**
 * Deletes the scene [sceneId] of [plan] through [actions]; the scene and the place it held are kept in
 * [deleted], so it can be put back (SeriesActions.insertScene). An id the plan lacks changes nothing.
 */
internal fun deleteScene(plan: SeriesPlan, actions: SeriesActions, deleted: MutableState<Pair<SeriesScene, Int>?>, sceneId: String) {
    val index = plan.scenes.indexOfFirst { it.id == sceneId }
    if (index < 0) return
    deleted.value = plan.scenes[index] to index
    actions.removeScene(sceneId)
}

/** Publishes the dragged scene's id and upward offset, or null once the drag ends. */
internal fun setDragOffset(dragState: MutableState<Pair<String, Float>?>, offset: Pair<String, Float>?) {
    dragState.value = offset
}
