/*
 * Keeps a pager over every HomeTab plus an optional selected NavSection exposed as a StateFlow.
 * Each page gets a TabChild; only the selected page is resumed and the rest stay started.
 * toggleItem and clearSelection keep the back callback enabled exactly while a selection exists,
 * so back clears the selection instead of paging. Toggling an item that carries a tab also
 * switches the pager to that tab.
 */
package com.bravitro.engine.client.nav

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.children.ChildNavState
import com.arkivanov.decompose.router.pages.ChildPages
import com.arkivanov.decompose.router.pages.Pages
import com.arkivanov.decompose.router.pages.PagesNavigation
import com.arkivanov.decompose.router.pages.childPages
import com.arkivanov.decompose.router.pages.select
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.backhandler.BackCallback
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class HomeTabsComponent(
    context: ComponentContext,
    initialTab: HomeTab = HomeTab.Chats,
) : ComponentContext by context, InstanceKeeper.Instance {
    private val navigation = PagesNavigation<HomeTab>()
    private val _state: MutableStateFlow<NavSection?> = MutableStateFlow(null)
    val state: StateFlow<NavSection?> = _state.asStateFlow()

    /**
     * Starts disabled to match the initial null selection.
     */
    private val backCallback = BackCallback(isEnabled = false, onBack = ::onBack)

    init {
        backHandler.register(backCallback)
    }

    /**
     * handleBackButton is false, so back presses reach backCallback instead of changing pages.
     */
    val childPages: Value<ChildPages<HomeTab, TabChild>> = childPages(
        source = navigation,
        serializer = HomeTab.serializer(),
        initialPages = { createPages(initialTab) },
        key = "homeTabs",
        pageStatus = { index, pages -> statusFor(index, pages) },
        handleBackButton = false,
        childFactory = { tab, childContext -> createChild(tab, childContext) },
    )

    /** One tab's child: the tab and its ComponentContext. */
    class TabChild(
        val tab: HomeTab,
        val ctx: ComponentContext,
    )

    fun selectTab(tab: HomeTab) {
        // createPages lists every entry in order, so this index is the tab's page position.
        navigation.select(HomeTab.entries.indexOf(tab))
    }


    fun toggleItem(item: NavSection) {
        // Toggling the same item twice returns to null, while toggling a different item replaces
        // the current selection.
        _state.value = if (_state.value == item) null else item
        // Runs after the state update, so it reflects the new selection.
        backCallback.isEnabled = _state.value != null
        item.tab?.let { selectTab(it) }
    }

    fun clearSelection() {
        _state.value = null
        backCallback.isEnabled = _state.value != null
    }

    private fun onBack() {
        clearSelection()
    }

    private fun createPages(tab: HomeTab): Pages<HomeTab> = Pages(
        items = HomeTab.entries.toList(),
        selectedIndex = HomeTab.entries.indexOf(tab),
    )

    private fun statusFor(index: Int, pages: Pages<HomeTab>): ChildNavState.Status =
        if (index == pages.selectedIndex)
            ChildNavState.Status.RESUMED
        else ChildNavState.Status.STARTED

    private fun createChild(tab: HomeTab, ctx: ComponentContext): TabChild =
        TabChild(tab, ctx)
}
