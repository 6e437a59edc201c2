package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Picks the platform exporter once per composition: [PhotosImageExport] when the
 * Mac bridge is available, [ImageExporter] otherwise.
 */
@Composable
internal fun rememberPlatformImageExport(): FileExporter =
    remember { if (MacBridgeProvider.isAvailable) PhotosImageExport else ImageExporter }
