package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.i18n.Language
import kotlinx.coroutines.flow.FlowCollector

/** Copies the emitted value's language tag into the UI language; a null
 * value leaves it empty. */
internal class NameCollector(
    private val component: AccountComponent,
) : FlowCollector<Language?> {
    override suspend fun emit(value: Language?) {
        component.updateState { withName(value, it) }
    }

    /**
     * A null locale becomes an empty string, so readers cannot tell null apart from an empty tag.
     */
    private fun withName(c: Language?, a: AccountState.Content): AccountState.Content =
        a.copy(uiLanguage = c?.code ?: "")
}
