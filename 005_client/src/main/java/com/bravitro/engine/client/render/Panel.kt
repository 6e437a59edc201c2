package com.bravitro.engine.client.render

import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.api.memory.UserMemoryKind
import com.bravitro.engine.client.screens.settings.Screen

/** A panel the renderer can show. */
internal sealed interface Panel {
    /**
     * The settings screen, open on [page].
     *
     * @param page the settings page that is opened.
     * @param memories the user's remembered facts, the memory review's [memoryFixtures] by default.
     * @param full whether the full page is shown.
     */
    public data class Settings(
        public val page: Screen,
        public val memories: List<UserMemoryDto> = memoryFixtures,
        public val full: Boolean = false,
    ) : Panel

    /** The notice panel. */
    public data object Notice : Panel

    /** The chats panel. */
    public data object Chats : Panel
}

/** The memory review's sample memories; m3 comes from a deleted chat. */
internal val memoryFixtures = listOf(
    UserMemoryDto("m1", "Works night shifts as a nurse", UserMemoryKind.SELF, "I'm a nurse working night shifts", "chat-1", 1),
    UserMemoryDto("m2", "Wants letters kept short", UserMemoryKind.PREFERENCE, "so please keep letters short", "chat-1", 1),
    UserMemoryDto(
        "m3",
        "Has two children, 7 and 10",
        UserMemoryKind.SELF,
        "I have two kids, 7 and 10",
        "chat-gone",
        2,
        sessionDeleted = true,
    ),
    UserMemoryDto(
        "m4",
        "Prefers British English and no bullet points",
        UserMemoryKind.PREFERENCE,
        "always write to me in British English and skip the bullet points",
        "chat-2",
        3,
    ),
)
