package com.bravitro.engine.client.screens

import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.screens.chat.SessionState
import com.bravitro.engine.client.screens.state.LoadState
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.coroutines.flow.StateFlow

/**
 * Screen state and actions for the plan list. The list is exposed as a load state, so the screen
 * can show loading, error and retry states.
 */
interface PlanScreenContract {
    val isRefreshing: Boolean
    val isOffline: Boolean
    val plans: StateFlow<LoadState<ImmutableList<PlanDto>>>
    val modelInfoMap: StateFlow<ImmutableMap<String, SessionState>>
    fun getModelLabel(key: String): String
    val projectState: StateFlow<DuplicateProjectPrompt>
    val busyFlag: StateFlow<Boolean>
    val errorMessage: StateFlow<String?>

    fun refreshPlans()
    fun selectFolder(path: String)
    fun clearSelection()
    fun renameItem(key: String, name: String)
    fun dismissError()
    /**
     * The retry and cancel actions apply to the plans load.
     */
    fun retryLoad()
    fun cancelLoad()
    fun removeItem(key: String)
}
