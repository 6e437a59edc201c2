/*
 * Closed set of top-level screen states; only Settings carries data.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.client.screens.settings.Screen

sealed interface ScreenState2 {

    data object Chats : ScreenState2

    data object Notice : ScreenState2

    /**
     * Omitting memories calls getMemories() anew for each Settings built.
     */
    data class Settings(
        val page: Screen,
        val memories: List<UserMemoryDto> = getMemories(),
        val full: Boolean = false
    ) : ScreenState2
}
