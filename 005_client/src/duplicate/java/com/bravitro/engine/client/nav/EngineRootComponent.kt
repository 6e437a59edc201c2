/*
 * Owns a stack of Routes that starts at Splash and turns user and lifecycle events into stack
 * transforms sent through navigation. Each child is built by routeToChild with the shared
 * httpClient and installationHeaders, reached through CreateChildReference. Refresh requests
 * launch on the lifecycle coroutine scope and choose Home or the upgrade screen by asking
 * updateGate, which reads from cacheStore.
 */
package com.bravitro.engine.client.nav

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigator
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import kotlinx.coroutines.launch

public class EngineRootComponent(
  private val componentContext: ComponentContext,
  private val httpClient: HttpClient,
  private val installationHeaders: Map<String, String>,
) : ComponentContext by componentContext {

  internal val navigation = StackNavigator<Routes>()

  /**
   * The stack is saved and restored under the EngineRootStack key through the Routes serializer,
   * so every route must stay serializable.
   */
  private val _stack = childStack(
    source = navigation,
    initialStack = { listOf(Routes.Splash) },
    serializer = Routes.serializer(),
    handleBackButton = true,
    key = "EngineRootStack",
    childFactory = CreateChildReference(this),
  )

  public val stack: Value<ChildStack<*, Child>> = _stack

  private val cacheStore = FileCacheConfigStore(componentContext)
  private val updateGate = UpdateGate(cacheStore)
  private var refreshInFlight = false

  internal fun createChild(
    route: Routes,
    context: ComponentContext,
  ): Child {
    return routeToChild(
      route = route,
      context = context,
      httpClient = httpClient,
      installationHeaders = installationHeaders,
    )
  }

  public fun onRefreshNavigation() {
    componentContext.coroutineScope().launch(block = RefreshNavigationCoroutine(this))
  }

  internal fun refreshNavigation(force: Boolean = false, source: Any? = null) {
    // Unless force is set, a call made while refreshInFlight is true does nothing; whichever
    // target is chosen then replaces the whole stack.
    if (!refreshInFlight || force) {
      refreshInFlight = true
      if (!updateGate.isForceUpgradeRequired()) {
        // Navigate away from Upgrade surface
        componentContext.coroutineScope().launch(block = NavigateHomeCoroutine(this))
      } else {
        componentContext.coroutineScope().launch(block = NavigateUpgradeCoroutine(this))
      }
      refreshInFlight = false
    }
  }

  public fun onBackPressed() {
    // DropLastRouteA leaves a one-route stack unchanged, so back from Splash alone does nothing.
    navigation.navigate(DropLastRouteA, SizeLessCheckNoopC())
  }

  public fun onContinueFromMaintenance() {
    navigation.navigate(DropLastRouteB, SizeLessCheckNoopD())
  }

  public fun onNavigateToLogin() {
    // Moves Login to the top, taking out its last earlier copy: [Splash, Login, Home] becomes
    // [Splash, Home, Login].
    navigation.navigate(MoveToEndOfList(Routes.Login), NoopListPairHandler())
  }

  public fun onNavigateToHome() {
    navigation.navigate(ConstantRoutesListE(arrayOf(Routes.Home)), NoopListPairHandlerF())
  }

  public fun onNavigateToRegister() {
    // Register is appended only when it is not already on top.
    navigation.navigate(AppendIfLastDiffers(Routes.Register), SizeGreaterCheck())
  }

  public fun onContinueFromUpgrade() {
    // Maintenance takes precedence over Home.
    if (updateGate.isMaintenanceRequired()) {
      navigation.navigate(ConstantRoutesListF(arrayOf(Routes.Maintenance)), NoopListPairHandlerG())
    } else {
      navigation.navigate(ConstantRoutesListA(arrayOf(Routes.Home)), NoopListPairHandlerB())
    }
  }

  public fun onInstallationContextChanged(inst: Any?, tenant: Any?) {
    onRefreshNavigation()
  }

  public fun onRetryNavigation() {
    // A forced upgrade cuts the stack back to its last UpgradeRequired, or to its first route when
    // none is present.
    if (updateGate.isForceUpgradeRequired()) {
      // Drop everything above the last UpgradeRequired
      navigation.navigate(TruncateAfterUpgradeRequired(), SizeLessCheckNoopB())
    } else {
      navigation.navigate(ConstantRoutesListB(arrayOf(Routes.Home)), NoopListPairHandlerC())
    }
  }
}
