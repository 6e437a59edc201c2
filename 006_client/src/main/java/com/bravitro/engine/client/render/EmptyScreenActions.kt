/*
 * Singleton CardActions in which every callback does nothing, for screens that need an action
 * handler but no behavior.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.image.SeriesScene
import com.bravitro.engine.client.screens.CardActions

object EmptyScreenActions : CardActions {

    override fun onCountChanged(key: String, count: Int) {

    }

    override fun onKeySelected(key: String) {

    }

    override fun onPairSelected(key: String, value: String) {

    }

    override fun onSceneChanged(scene: SeriesScene, delta: Int) {

    }

    override fun onNameChanged(name: String) {

    }

    override fun onTagAdded(tag: String) {

    }

    override fun onTitleChanged(title: String) {

    }

    /**
     * Unlike the others, onFinish runs the interface's default body instead of being empty.
     */
    override fun onFinish() {
        super.onFinish()
    }


    override fun onRefresh() {

    }

    override fun onReset() {

    }

    override fun onClose() {

    }

    override fun onClear() {

    }

}
