package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.SeriesPlan
import com.bravitro.engine.api.image.SeriesScene

fun applySceneOverrides(plan: SeriesPlan, overrides: Map<String, String>): SeriesPlan {
    // An empty map returns the same plan instance without copying.
    if (overrides.isEmpty()) return plan
    return plan.copy(
        scenes = plan.scenes.map { scene ->
            overrides[scene.id]?.let { imagePrompt ->
                copySceneWithPrompt(scene, imagePrompt)
            } ?: scene
        },
    )
}

fun overridePrompt(scene: SeriesScene, prompt: String): SeriesScene =
    copySceneWithPrompt(scene, prompt)

/**
 * Clearing the text and meta seals keeps nothing produced for the old prompt on the scene.
 */
private fun copySceneWithPrompt(scene: SeriesScene, prompt: String): SeriesScene =
    scene.copy(
        textSeal = null,
        prompt = prompt,
        metaSeal = null,
    )
