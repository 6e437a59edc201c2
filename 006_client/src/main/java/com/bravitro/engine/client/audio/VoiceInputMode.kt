package com.bravitro.engine.client.audio

/** Voice-input preference, persisted by [ConnectionState]. */
enum class VoiceInputMode { LIVE, RECORDED }
