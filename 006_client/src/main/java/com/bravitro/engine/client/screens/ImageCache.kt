package com.bravitro.engine.client.screens

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** A fetched picture: its bytes, the artifact path they came from and their type. */
class CachedImage(val bytes: ByteArray, val path: String, val mimeType: String)

/** The pictures fetched for a screen's image jobs, by operation id. */
class ImageCache {
    private val mutableImages = MutableStateFlow<Map<String, CachedImage>>(emptyMap())
    val images: StateFlow<Map<String, CachedImage>> = mutableImages.asStateFlow()

    fun put(operationId: String, image: CachedImage) {
        mutableImages.update { it + (operationId to image) }
    }

    fun remove(operationId: String) {
        mutableImages.update { it - operationId }
    }
}
