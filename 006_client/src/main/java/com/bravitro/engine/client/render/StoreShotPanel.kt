package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.workflow.ProgressDetail
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.screens.state.SessionStatusState
import com.bravitro.engine.client.theme.ThemePalette

/**
 * A panel rendered from recorded activity [events].
 */
internal class StoreShotPanel(
    val title: String,
    val events: List<SessionEvent>,
    val style: Language = Language.ENGLISH,
    val scale: Float = 1f,
    /** The accent the panel is drawn with. */
    val accent: ThemePalette = ThemePalette.Blue,
    /** The interaction state the panel is placed in. */
    val uiState: SessionStatusState = SessionStatusState.DEFAULT,
    /** The persisted progress the panel restores; null renders the panel's fresh state. */
    val workflow: ProgressDetail? = null,
    /** Receives every interactive element's action; the default ignores it. */
    val onAction: (CaptureRenderer) -> Unit = { },
)
