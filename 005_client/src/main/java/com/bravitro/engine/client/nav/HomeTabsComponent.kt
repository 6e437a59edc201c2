/*
 * Keeps the home screen's tab pager and an optional selected destination side by side. The pager
 * is a Decompose pages router with one page per HomeTab; the selected page is resumed and the
 * others only started. toggleSelection and dismiss write the selection StateFlow and then resync
 * the back callback, so back clears a selection before anything else. Toggling a destination that
 * has a tab also moves the pager to that tab.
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
    private val componentContext: ComponentContext,
    initialTab: HomeTab = HomeTab.Chats,
) : ComponentContext by componentContext, InstanceKeeper.Instance {
    private val pagesNavigation = PagesNavigation<HomeTab>()
    private val mutableState: MutableStateFlow<NavDestination?> = MutableStateFlow(null)
    val state: StateFlow<NavDestination?> = mutableState.asStateFlow()

    // Enabled only while a destination is selected; back clears the selection.
    private val backCallback = BackCallback(isEnabled = false) { dismiss() }

    init {
        backHandler.register(backCallback)
    }

    /**
     * Pages list every HomeTab entry in enum order, so a tab's enum index is its page index.
     * initialTab only seeds the pages when nothing is saved under the key. The pager's own back
     * handling is off, so back reaches only backCallback.
     */
    val childPages: Value<ChildPages<HomeTab, HomeTabsChild>> =
        childPages(
            pagesNavigation,
            HomeTab.serializer(),
            { createPages(initialTab) },
            key = HOME_TABS_STACK_KEY,
            pageStatus = { index, pages ->
                if (index == pages.selectedIndex) ChildNavState.Status.RESUMED else ChildNavState.Status.STARTED
            },
            handleBackButton = false,
        ) { tab, context ->
            createChild(tab, context)
        }

    fun selectTab(tab: HomeTab) {
        pagesNavigation.select(HomeTab.entries.indexOf(tab))
    }

    /**
     * Passing the same destination twice clears it: the first call stores it, and the second finds
     * it equal and stores null. The tab switch still runs on the clearing call.
     */
    fun toggleSelection(destination: NavDestination) {
        mutableState.value =
            if (mutableState.value == destination) {
                null
            } else {
                destination
            }
        // Must follow every write to mutableState so that back is intercepted exactly while
        // something is selected.
        backCallback.isEnabled = mutableState.value != null
        val tab = destination.tab
        if (tab != null) {
            selectTab(tab)
        }
    }

    fun dismiss() {
        mutableState.value = null
        backCallback.isEnabled = mutableState.value != null
    }

    private companion object {
        private const val HOME_TABS_STACK_KEY: String = "homeTabs"

        private fun createPages(tab: HomeTab): Pages<HomeTab> =
            Pages(
                items = HomeTab.entries.toList(),
                selectedIndex = HomeTab.entries.indexOf(tab),
            )

        private fun createChild(tab: HomeTab, context: ComponentContext): HomeTabsChild =
            HomeTabsChild(tab = tab, context = context)
    }

    class HomeTabsChild(
        val tab: HomeTab,
        val context: ComponentContext,
    )
}
