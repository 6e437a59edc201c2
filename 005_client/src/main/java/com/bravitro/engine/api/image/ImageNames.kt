package com.bravitro.engine.api.image

/** The names of a series' pictures: one per take of a scene, as [ImageSeriesFrame] tells them apart. */
object ImageNames {
    /** The picture name of take [attempt] of scene [sceneId] in series [seriesId]: e.g. "fox-s2-1". */
    fun nameFor(seriesId: String, sceneId: String, attempt: Int): String = "$seriesId-$sceneId-$attempt"
}
