package com.bravitro.engine.client.screens

/** The three sources an image can come from. */
enum class ImageSource {
    /**
     * Declaration order fixes each ordinal, so reordering changes values that depend on it.
     */
    PHOTOS,
    CAMERA,
    FILES
}
