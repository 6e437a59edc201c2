package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.SeriesScene

/**
 * What the editable series card (the series review's plan list) hands back: counts, picked keys and key/value pairs,
 * a scene moved by a delta, the name, tags and title typed, and finish, refresh, reset, close and clear.
 */
interface CardActions {
    fun onCountChanged(key: String, count: Int)

    fun onKeySelected(key: String)

    fun onPairSelected(key: String, value: String)

    fun onSceneChanged(scene: SeriesScene, delta: Int)

    fun onNameChanged(name: String)

    fun onTagAdded(tag: String)

    fun onTitleChanged(title: String)

    /** Finishing the card closes it, unless an implementation does more. */
    fun onFinish() = onClose()

    fun onRefresh()

    fun onReset()

    fun onClose()

    fun onClear()
}
