package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.SeriesScene

/** What the picture series board can ask of its session: plan edits, starts, retries and refreshes. */
interface SeriesActions {
    fun editScene(sceneId: String, prompt: String)

    fun moveScene(sceneId: String, delta: Int)

    fun removeScene(sceneId: String)

    fun insertScene(scene: SeriesScene, index: Int)

    fun addScene(text: String)

    fun standbyGenerate()

    fun retryUnfinished()

    fun regenerateScene(sceneId: String)

    fun submitFeedback(text: String)

    fun cancel()

    fun refresh()

    fun runPending()
}
