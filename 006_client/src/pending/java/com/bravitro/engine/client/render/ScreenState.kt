package com.bravitro.engine.client.render

import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.client.screens.settings.ImportUiState
import com.bravitro.engine.client.screens.settings.Screen

sealed interface ScreenState{

	/**
	 * getMemories() runs anew whenever memories is omitted, not once at load.
	 */
	data class Settings(val page: Screen, val import: ImportUiState = ImportUiState(), val memories: List<UserMemoryDto> = getMemories()) : ScreenState

	data object Offer : ScreenState
}
