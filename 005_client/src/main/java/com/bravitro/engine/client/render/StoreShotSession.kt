package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.CoroutineScope

/** What a store shot's rendering works with. */
internal class StoreShotSession(
    val language: Language,
    val bundle: StringResolver,
    val dispatcher: QueueDispatcher,
    val scope: CoroutineScope,
    val recordings: SessionDirectory?,
)
