package com.bravitro.engine.client.notice2

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The notice presenter of the composition. Defaults to a fresh [MediaGenerationRecord].
 */
val NoticeControllerLocal =
    staticCompositionLocalOf<MediaGenerationRecord> { MediaGenerationRecord() }
