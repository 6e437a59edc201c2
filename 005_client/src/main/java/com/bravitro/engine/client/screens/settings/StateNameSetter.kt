package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.MutableState

/** Keeps [name] (the settings page shown) in [state]; NameStateCollector and SettingsTabCollector write each page they see. */
internal fun setStateName(state: MutableState<String>, name: String) {
    state.value = name
}

/** Sets [state] (whether the offer shows) to [visible]; ClipboardCopier marks it after the copy. */
internal fun setOfferVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}
