/*
 * Renders the hook at a given index as a full-width card inside a lazy list item, with item
 * placement animation applied through the modifier.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.bravitro.engine.api.hook.HookDto

class HookItemRenderer(private val hooks: List<HookDto>) {
    @Composable
    fun LazyItemScope.renderHookItem(index: Int) {
        // An index outside the hooks list throws from this lookup.
        val dto = hooks[index]
        val modifier = Modifier.fillMaxWidth().animateItem()
        HookCard(dto, modifier = modifier)
    }
}
