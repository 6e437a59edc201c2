package com.bravitro.engine.client.render.component

import com.bravitro.engine.api.localmodel.LocalHintPrompts
import com.bravitro.engine.api.localmodel.PromptKind
import com.bravitro.engine.client.platform.LocalModelAvailability
import com.bravitro.engine.client.platform.TokenRefresher

/**
 * The local model of fixture renders: always available, it answers the title prompt with a scripted reply (quoted
 * and ending in a full stop, as a model writes it, so the title generator cleans it) and no other prompt.
 */
class ScriptedModel : TokenRefresher {
    override suspend fun probe(prompt: String?): LocalModelAvailability =
        LocalModelAvailability(available = true, contextTokens = 4096)

    override suspend fun generateReply(prompt: String, tone: String, length: Int, weight: Double): String? =
        "\"Letter asking the landlord to fix the heater.\"".takeIf { prompt == LocalHintPrompts.promptFor(PromptKind.TITLE) }
}
