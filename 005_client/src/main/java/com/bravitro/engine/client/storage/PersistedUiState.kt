/*
 * Serializable record that pairs a build string with an Essenty state container.
 */
package com.bravitro.engine.client.storage

import com.arkivanov.essenty.statekeeper.SerializableContainer
import kotlinx.serialization.Serializable

@Serializable
internal class PersistedUiState(
    val build: String,
    val state: SerializableContainer,
)
