package com.bravitro.engine.client.audio

/** The speech token source the voice controllers ask (005 voice AudioCapture3): 006's name for it. */
typealias ClientConfigStore = com.bravitro.engine.client.voice.AudioCapture3
