package com.bravitro.engine.client.audio

/** Notice kind attached to a refused speech-token request. */
enum class UsageStatus { UNAVAILABLE, LIMIT_MINUTES, LIMIT_LATER, PLAN }
