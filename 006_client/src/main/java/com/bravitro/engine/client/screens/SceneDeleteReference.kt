/*
 * Holds a plan, its actions and the stored scene pair, so a scene can be deleted by its id alone.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.api.image.SeriesPlan
import com.bravitro.engine.api.image.SeriesScene

internal class SceneDeleteReference(
    private val plan: SeriesPlan,
    private val actions: SeriesActions,
    private val state: MutableState<Pair<SeriesScene, Int>?>,
) {
    fun deleteScene(sceneId: String) {
        // Four arguments select the top-level overload rather than this method, so the call does
        // not recurse.
        deleteScene(plan, actions, state, sceneId)
    }
}
