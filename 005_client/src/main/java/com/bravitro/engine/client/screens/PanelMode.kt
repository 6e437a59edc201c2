package com.bravitro.engine.client.screens

/** Mode held by [VisibleItemTracker]. */
enum class PanelMode { OFF, SEND, ARROW }
