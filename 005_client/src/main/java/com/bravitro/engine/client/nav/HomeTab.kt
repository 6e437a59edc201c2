package com.bravitro.engine.client.nav

import kotlinx.serialization.Serializable

/** Tabs of the home screen. */
@Serializable
enum class HomeTab { Chats, Projects }
