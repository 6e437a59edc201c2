package com.bravitro.engine.client.render

import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.client.screens.settings.Destination

/** A panel the renderer can show. */
internal sealed interface Panel {
    /**
     * The settings screen, open on [page].
     *
     * @param page the settings page that is opened.
     * @param memories the user's remembered facts, read once off [MemoryReviewRenderer] by default.
     * @param full whether the full page is shown.
     */
    public data class Settings(
        public val page: Destination,
        public val memories: List<UserMemoryDto> = MemoryReviewRenderer.fixtures(),
        public val full: Boolean = false,
    ) : Panel

    /** The notice panel. */
    public data object Notice : Panel

    /** The chats panel. */
    public data object Chats : Panel
}
