package com.bravitro.engine.client.render.storeshots.compositor

/** How a caption is drawn. */
internal enum class CaptionMode { PLAIN, SOURCES, BEFORE_AFTER }
