/*
 * Contract for a hooks list screen: a state flow carrying the load state of an immutable hook
 * list, plus refresh and back actions.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.hook.HookDto
import com.bravitro.engine.client.screens.state.LoadState
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.StateFlow

interface HooksListController {

    val state: StateFlow<LoadState<ImmutableList<HookDto>>>

    fun onRefresh()

    fun onBack()
}
