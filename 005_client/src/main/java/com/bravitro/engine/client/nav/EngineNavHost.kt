package com.bravitro.engine.client.nav

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.arkivanov.decompose.extensions.compose.stack.Children
import com.bravitro.engine.api.client.ScreenId
import com.bravitro.engine.client.EngineState
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.OfflineScreen
import com.bravitro.engine.client.screens.SignInScreen
import com.bravitro.engine.client.screens.UpgradeRequiredPaywallScreen
import kotlinx.coroutines.launch

/**
 * Shows the active route of [navigation]'s stack: sign-in, the paywall, offline. A route whose
 * screen is not part of the build yet shows the loading indicator.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun EngineNavHost(
    navigation: EngineRootComponent,
    auth: AuthManager,
    session: AccountStateStore,
    screens: List<ScreenId>,
    viewModels: Map<ScreenId, Any>,
) {
    val scope = rememberCoroutineScope()
    Children(navigation.getStack()) { child ->
        Box(Modifier.fillMaxSize().testTag("engine.route.${child.configuration::class.simpleName}"), contentAlignment = Alignment.Center) {
            when (val screen = child.instance) {
                // The auth state moves the stack on once the user is signed in.
                EngineRootComponent.ChildScreen.SignIn -> SignInScreen(auth, onSignedIn = {})
                EngineRootComponent.ChildScreen.Offline -> OfflineScreen(EngineState.Offline()) { navigation.pop() }
                is EngineRootComponent.ChildScreen.UpgradeRequiredScreen -> {
                    val resolver = LocalStringResolver.current
                    UpgradeRequiredPaywallScreen(
                        component = remember(screen) { screen.createComponent(resolver) },
                        reason = screen.reason,
                        onDismiss = navigation.dismissPaywall(),
                        onContinue = navigation::leaveUpgradeRequired,
                        onSignOut = { scope.launch { auth.signOut() } },
                        onOpenSettings = null,
                    )
                }
                else -> CircularProgressIndicator()
            }
        }
    }
}
