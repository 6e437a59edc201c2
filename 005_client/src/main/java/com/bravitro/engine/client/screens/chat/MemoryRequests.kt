package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.rpc

/** The signed-in account's memory preference, as its profile holds it (`profile.get`). */
internal object MemoryRequests {
    /** True when the account lets chats remember: the profile's `memory` flag. */
    suspend fun isChatMemoryEnabled(client: AccountStateStore): Boolean =
        client.rpc<UserProfileDto>("profile.get").memory
}
