package com.bravitro.engine.client.audio

import com.bravitro.engine.client.voice.ComposerCommands

/** The composer's voice input: the built composer dictation. */
typealias ComposerCallbacks = ComposerCommands
