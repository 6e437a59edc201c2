package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.CoroutineScope

/** What a strings-review screen is built from. */
internal class StringsMaterial(
    val variant: Language,
    val bundle: StringResolver,
    val store: QueueDispatcher,
    val scope: CoroutineScope,
    val session: FixtureSource?,
)
