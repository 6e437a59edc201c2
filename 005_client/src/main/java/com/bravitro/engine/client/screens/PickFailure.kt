package com.bravitro.engine.client.screens

/**
 * Why a picked file was rejected; see [PickedFile.failure]. A null failure there means a
 * well-formed pick.
 */
enum class PickFailure { UNREADABLE, DEPTH_LIMIT, PACKAGE, TOO_LARGE, UNSUPPORTED, OVER_BUDGET }
