package com.bravitro.engine.api.plan

import kotlinx.serialization.Serializable

/** What a project is: the default-chats project or a regular project. */
@Serializable
enum class ProjectKind { DEFAULT_CHATS, REGULAR }
