package com.bravitro.engine.client.render

import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.client.screens.settings.ImportUiState
import com.bravitro.engine.client.screens.settings.Screen

internal sealed interface ScreenState{

	/**
	 * The memory review's sample memories (memoryFixtures) whenever memories is omitted.
	 */
	data class Settings(val page: Screen, val import: ImportUiState = ImportUiState(), val memories: List<UserMemoryDto> = memoryFixtures) : ScreenState

	data object Offer : ScreenState
}
